package transfer;

/**
 * Which file message a file-transfer database operation is about: its SDK message id, its chat
 * type and the operation (1 insert, 2 update).
 */
public class FileTransferArgs {
    private final long sdkMsgId;
    private final long chatType;
    private final int operateType;

    public FileTransferArgs(long sdkMsgId, long chatType, int operateType) {
        this.sdkMsgId = sdkMsgId;
        this.chatType = chatType;
        this.operateType = operateType;
    }

    public long getSdkMsgId() {
        return sdkMsgId;
    }

    public long getChatType() {
        return chatType;
    }

    public int getOperateType() {
        return operateType;
    }
}
