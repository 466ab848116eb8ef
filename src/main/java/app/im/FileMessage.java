/*
 * Extends Message2 with file transfer fields: path, type, size, id, thumbnail, status and current,
 * reference and total counters. All are public and are set one at a time after construction.
 */
package app.im;

import android.content.Context;

import com.hihonor.rcs.common.PeerInfo;

public class FileMessage extends Message2
{
	
	private static final long serialVersionUID = 1L;
	
	public String filePath;
	
	public int fileType;
	
	public int fileSize;
	
	public String fileId;
	
	public byte[] thumbnail;
	public int fileStatus;
	
	public int currentNumber;
	public int refNumber;
	public int totalNumber;
	
	public FileMessage(PeerInfo peerInfo, String messageId,
			String convId, int expected, String filePath_)
	{
		// The fixed zeros and false go to the Message2 constructor, and the expected argument
		// becomes fileSize.
		super(0, false, peerInfo, messageId, convId, 0, 0);
		fileSize = expected;
		filePath = filePath_;
	}
	
	public void setThumbnail(byte[] thumb)
	{
		// A null thumbnail is stored as an empty array. A non-null one is cloned, so later changes
		// to the caller's array do not reach this message.
		if (null == thumb)
		{
			thumbnail = new byte[0];
		}else
		{
			thumbnail = thumb.clone();
		}
	}

	public void setRefNumber(int refNumber)
	{
		this.refNumber = refNumber;
	}
	
	public void setTotalNumber(int totalNumber)
	{
		this.totalNumber = totalNumber;
	}

	public void setCurrentNumber(int currentNumber)
	{
		this.currentNumber = currentNumber;
	}

	public void setFileStatus(int fileStatus) {
		this.fileStatus = fileStatus;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}
	/**
	 * Delegates to Message2, so none of the file fields take part in equality or hashing.
	 */
	@Override
	public boolean equals(Object o) {
		return super.equals(o);
	}
	@Override
	public int hashCode() {
		return super.hashCode();
	}

	/**
	 * The context argument is ignored.
	 */
	@Override
	public void attachContext(Context context)
	{
	}
}
