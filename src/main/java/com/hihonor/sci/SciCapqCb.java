/*
 * Defines the Java side of a capability and presence callback contract: one static Callback slot,
 * installed through setCallback, plus plain data holders and integer code tables that travel
 * through that contract. The Callback methods fall into two groups. One group reads and writes the
 * user's own presence, buddy presence and per-contact capabilities in a database. The other group
 * pushes the same kinds of data out as notifications. The DB and notify holder classes mirror each
 * other, and the DB forms also carry ETag fields. The only state is the static mCallback field,
 * which is null until setCallback has been called.
 */
package com.hihonor.sci;

import java.io.Serializable;

public class SciCapqCb {
	/**
	 * These long codes share the values 23 and 24 with the int codes EN_COPS_NTY_PUBLISTH_DONE and
	 * EN_COPS_NTY_TRIGGER_PUBLISH further down, so changing one of a pair without the other makes
	 * them diverge.
	 */
	public static final long EN_CAPQ_PUBLISH_RESPONSE = 23;
	public static final long EN_CAPQ_PUBLISH_TRIGGERING = 24;
	
	/**
	 * A single public static slot with no synchronization; each setCallback call replaces it, so
	 * only the most recently registered implementation is held.
	 */
	public static Callback mCallback = null;
	
    /**
     * Parameters typed as arrays let the implementation fill elements that the caller can read
     * after the method returns, for example the display name in sciCapqCbFindIfInContact or the
     * record in sciCapqDbReadMyInfo and sciCapqDbReadCapInfo. Every method except the boolean
     * sciCapqCbFindIfInContact returns an int.
     */
    public static abstract interface Callback {
    	
    	//拉取本地通讯录信息
    	public abstract int sciCapqDbReadAllContactInfo();
    	//本地是否有该联系人
    	public abstract boolean sciCapqCbFindIfInContact(String pcContact, String[] pcDisplayName);
    	//写入自己的信息
    	public abstract int sciCapqDbWriteMyInfo(String pcMyURI, SciCapqCb.MY_PRES_DB_INFO pstMyInfo);
    	//读取自己的信息
    	public abstract int sciCapqDbReadMyInfo(String pcMyURI, SciCapqCb.MY_PRES_DB_INFO[] pstMyInfo);
    	//通知自己信息
    	public abstract int sciCapqCbNtyMyInfo(SciCapqCb.MY_PRES_NTY_INFO pstMyInfo);
    	//清除自己信息
    	public abstract int sciCapqCbNtyClear();
    	
    	//查询联系人 能力
    	public abstract int sciCapqDbReadBuddyInfo(SciCapqCb.BUDDY_PRES_DB_INFO[] pstBuddyPres);
    	//联系人能力 写入数据库
    	public abstract int sciCapqDbWriteBuddyInfo(SciCapqCb.BUDDY_PRES_DB_INFO[] pstBuddyPres);
    	//通知联系人能力
    	public abstract int sciCapqCbNtyBuddyInfo(SciCapqCb.BUDDY_PRES_NTY_INFO[] pstBuddyPres);
    	//数据库刷新离线
    	public abstract int sciCapqDbRefreshOffline();
    	//通知刷新离线
    	public abstract int sciCapqCbNtyRefreshOffline();
    	
    	
    	//清空能力
    	public abstract int sciCapqDbClear();
    	//读取 联系人能力
    	public abstract int sciCapqDbReadAllBuddyInfo();
    	//刷新好友选择列表
    	public abstract int sciCapqCbRefreshWhiteList(String[] nPurpose);
    	//好友选择列表刷新完毕通知
    	public abstract int sciCapqCbBatFinishNty();
    	
    	//写入能力
    	public abstract int sciCapqDbWriteCapInfo(long dwCookie, String pcContactURI, SciCapqCb.CAP_INFO stCapInfo);
    	//通知能力
    	public abstract int sciCapqCbNtyPeerCapInfo(long dwCookie, String pcContactURI, SciCapqCb.CAP_INFO pstCapInfo);
    	//读取能力
    	public abstract int sciCapqDbReadCapInfo(long dwCookie, String pcContactURI, SciCapqCb.CAP_INFO[] pstCapInfo);
    	//通知发布
    	public abstract int sciCapqCbNtyPublish(long dwCookie, long iPublishType, long iValidityTime);

    	
    	//联系人信息 写入数据库
    	public abstract int sciCapqDbWriteUserInfo(long dwCookie, String pcContactURI, SciCapqCb.USER_INFO pstUserInfo, SciCapqCb.CAP_INFO pstCapInfo);
    	//通知该联系人能力
    	public abstract int sciCapqCbNtyPeerUserInfo(long dwCookie, String pcContactURI, SciCapqCb.USER_INFO pstUserInfo, SciCapqCb.CAP_INFO pstCapInfo);
    	
    	public abstract int sciCapqCbPresenceRulesOperRst(long iReqID, int nOrderType, long dwEvtCode, long dwOrderId);
    	
    	public abstract int sciCapqCbPresOperRst(long iPresenceID, long nCapqOrderID, String cBuddyURI, String pcETag, long dwEvtCode);
    	
    	public abstract int sciCapqCbNtySubRetry(long dwSubId, long dwCapqSubType, String[] astContactRUI, long dwTimeStamp, long dwExpireTime, int nRetryCode);
    	public abstract int sciCapqCbRcvAddBuddyReq(String pcGroupId, String pcContactURI);
    	
    	public abstract int sciCapqCbNtyPeerCapInfoEx(String pcContactURI, String pcNumber, SciCapqCb.CAP_INFO_EX stCapInfo, int dwCapNum, SciCapqCb.CONTACT_CAP_INFO[] acContactCap);
    }

    /**
     * There is no null check, so passing null empties the slot again, and any code reading
     * mCallback afterwards gets null.
     */
    public static void setCallback(Callback _callback) {
		mCallback = _callback;
	}

	public SciCapqCb() {
		super();
	}
	
	public static class CAP_READ_NUMBERS_INFO{
		public int iRCSType;
		public String acNumbers;
		public long iLastCheckTime;	
		public long dwCookie;
	}
	
	public static class USER_INFO{
		public String pcNickName;	
		public String pcRelNumber1;
		public String pcRelNumber2;
		public long iUserType;
	}
	
	/**
	 * stCap is not initialized, so a new CAP_INFO holds null there until a CAP is assigned, and
	 * iLastCheckTime starts at 0.
	 */
	public static class CAP_INFO{
		public int iRCSType;
		public int iActiveStatus;
		public long iLastCheckTime;	
		public SciCapqCb.CAP stCap;
	}
	/**
	 * Twenty independent boolean feature flags, all false in a new instance, so an object that is
	 * never filled in reports no capability at all.
	 */
	public static class CAP{
		public boolean bIsSuptCs;  				//支持呼叫
		public boolean bIsSuptPreCall;			//先呼叫后会话
		public boolean bIsSuptPostCall; 		//先会话后呼叫
		public boolean bIsSuptIm;				//im
		public boolean bIsSuptFt; 				//文件传输;
		public boolean bIsSuptVc;				//视频通话
		public boolean bIsSuptFTvHTTP;			//大文件传输
		public boolean bIsSuptLs;				//位置共享;
		public boolean bIsSuptVs;	  			//视频分享
		public boolean bIsSuptDp;				//文件删除于替换
		public boolean bIsSuptShMap;		 	//地图
		public boolean bIsSuptShSketch;			//涂鸦
		public boolean bIsSuptBarCycle;			//专门判断是否频发性触发上报
		public boolean bIsSuptAc; 				//支持Chatbot
		public boolean bIsSuptNab;				//名片交换
		public boolean bIsSuptMt; 				//多媒体共享;
		public boolean bIsSuptIs;				//即时共享
		public boolean bIsSuptPs; 				//电子名片管理
		public boolean bIsSuptSp;  				//代码共享	 
		public boolean bIsSuptSms;				//Sms能力
	}
	
	public static final int STAT_ONLINE = 0;
	public static final int STAT_BUSY = 1;
	public static final int STAT_AWAY = 2;
	public static final int STAT_CALLING = 3;
	public static final int STAT_OFFLINE = 4;
	public static final int STAT_MEETING = 5;
	public static final int STAT_NO_DISTURBING = 6;
	public static final int STAT_REPAST = 7;
	
	/**
	 * Unlike CAP_INFO, whose iLastCheckTime defaults to 0, this class starts iLastCheckTime at -1,
	 * while iStatus and iReason start at 0.
	 */
	public static class CAP_INFO_EX{
		public int iStatus=0;
		public int iReason=0;
		public long iLastCheckTime=-1;
	}
	/**
	 * Implements Serializable so instances can go through Java serialization, for example when
	 * passed as extras or stored in a stream.
	 */
	public static class CONTACT_CAP_INFO implements Serializable{
		/**
		 * A fixed serialVersionUID stops Java from deriving one from the class shape; keeping it
		 * at 1 lets earlier serialized forms still be read after compatible field changes.
		 */
		private static final long serialVersionUID = 1L;
		public long dwCap;
		public long dwTimeStamp;
		public String pcContactUri;
	}
	
    /**
     * The result codes run 0 to 2, plus 255 for unknown; 255 is also the last value of the
     * presence, RCS type and auto-discovery tables below.
     */
    public static final int EN_CAPQ_OPERATE_SUCCESS = 0;
    public static final int EN_CAPQ_OPERATE_TIMEOUT = 1;
    public static final int EN_CAPQ_OPERATE_NOT_RCSUSER = 2;
    public static final int EN_CAPQ_OPERATE_UNKNOWN = 255;
    
    //for active status
	public static final int EN_CAPQ_PRES_NORMAL = 0;
	public static final int EN_CAPQ_PRES_PENDING = 1;
	public static final int EN_CAPQ_PRES_ACTIVE = 2;
	public static final int EN_CAPQ_PRES_WAITING = 3;
	public static final int EN_CAPQ_PRES_DELING = 4;
	public static final int EN_CAPQ_PRES_BLOCK = 5;
	public static final int EN_CAPQ_PRES_BUFF = 255;
	
	// for rcs type
	public static final int USER_TYPE_RCS                   = 0; //R or R+
	public static final int USER_TYPE_RCS_E                 = 1; //RCS-E
	public static final int USER_TYPE_RCS_RCSE_USER         = 2; //rcse 用户，但不支持id
	public static final int USER_TYPE_VOBB_USER         	= 3; //vobb 用户，但不支持id
	public static final int USER_TYPE_NOT_RCS               = 255;//非RCS用户
	
	//for capflag
	public static final long PEER_USER_TYPE_UNKNWON	  =	0;
	public static final long PEER_USER_TYPE_ACTIVE	  =	1;
	public static final long PEER_USER_TYPE_PASSIVE	  =	2;
	public static final long PEER_USER_TYPE_INDIRECT	=	3;
	public static final long PEER_USER_TYPE_DOUBLE	  =	4;

	// for get presence rule
	public static final int EN_CAPQ_PRESENCE_RULES_LST_URI	          =	0;
	public static final int	EN_CAPQ_PRESENCE_RULES_LST_ACT_PRIVILEDGE      = 1;
	
	//for rcs auto discovery flag
	public static final int EN_CAPQ_RCS_AUTO_DISCOVERY_INIT = 0;
	public static final int EN_CAPQ_RCS_AUTO_DISCOVERY_FINISH = 1;
	public static final int EN_CAPQ_RCS_AUTO_DISCOVERY_BUT = 255;
	
	public static final String EAB_EAB = "EAB_EAB";
    
    
	//for brand
	public static final int EN_SDK_PRES_BUDDY_DEVICE_UNKNOWN	= 0;
	public static final int EN_SDK_PRES_BUDDY_DEVICE_IOS		    = 1;
	public static final int EN_SDK_PRES_BUDDY_DEVICE_ANDROID	  = 2;
	public static final int EN_SDK_PRES_BUDDY_DEVICE_WIN			  = 3;
	
	//caqp for cops
	public static final int EN_COPS_NTY_ADD_BUDDY_TO_GRP		     		= 4;
	public static final int EN_COPS_NTY_RMV_BUDDY_FROM_GRP		 	    = 7;
	
	public static final int EN_COPS_NTY_ADD_BUDDY_TO_BLKGRP 			  = 8;
	public static final int EN_COPS_NTY_RMV_BUDDY_FROM_BLKGRP		 		= 10;
	
	public static final int EN_COPS_NTY_SET_ACTIVESTATUS      		  = 15;
	public static final int EN_COPS_NTY_SET_ICON             		  		= 16;	
	public static final int EN_COPS_NTY_SET_HOMEPAGE 			      			= 12;
	public static final int EN_COPS_NTY_SET_SOCIALNETWORK             = 13;
	
	public static final int EN_COPS_NTY_PUBLISTH_DONE                  		= 23;
	public static final int EN_COPS_NTY_TRIGGER_PUBLISH			= 24;
	public static final int EN_COPS_NTY_PUBLISH_ERROR_RETRY             	= 26;
	public static final int EN_COPS_NTY_PUBLISH_ERROR_REFRESH           	= 27;
										        
	public static final int EN_COPS_NTY_TRIGGER_PUBLISH_TIMER       		  = 21;
	public static final int EN_COPS_NTY_CLEAR_PUBLISH_TIMER            	  = 22;
	
	/**
	 * This class has the same fields as BUDDY_PRES_NTY_INFO plus pcEtag, pcHDEtag and
	 * iAutoDiscoveryFlag, so copying a DB record into the notify form drops those three. stCap is
	 * null until it is assigned.
	 */
	public static class BUDDY_PRES_DB_INFO{
		public String pcBuddyURI;
		public String pcNickName;
		public String pcLocalNickName;
		public int iActiveStatus;
		public int iRealStatus;
		public int iFriendRelation;
		public CAP stCap;
		public String pcIconPath;
		public String pcHDIconPath;
		public String pcMD5;
		public String pcSocialNetwork;
		public String pcHomePage;
		public int iAutoDiscoveryFlag;
		public String pcSelfNote;
		public String pcGrpName;
		public long iLastCheckTime;
		public String pcEtag;
		public String pcHDEtag;
		public int iRCSType;
		public int iDeviceType;	
	}

	
	public static class BUDDY_PRES_NTY_INFO{
		public String pcBuddyURI;
		public String pcNickName;
		public String pcLocalNickName;
		public int iActiveStatus;
		public int iRealStatus;
		public int iFriendRelation;
		public CAP stCap;
		public String pcIconPath;
		public String pcHDIconPath;
		public String pcMD5;
		public String pcSocialNetwork;
		public String pcHomePage;
		public String pcSelfNote;
		public String pcGrpName;
		public long iLastCheckTime;
		public int iRCSType;
		public int iDeviceType;	
	}
	
	/**
	 * This class matches MY_PRES_NTY_INFO field for field, plus pcEtag and pcHDEtag, which only
	 * the DB form carries.
	 */
	public static class MY_PRES_DB_INFO{
		public String pcMyURI;
		public String pcNickName;
		public int iActiveStatus;
		public int iRealStatus;
		public String pcIconPath;
		public String pcHDIconPath;
		public String pcSocialNetwork;
		public String pcHomePage;
		public String pcSelfNote;
		public String pcEtag;
		public String pcHDEtag;
	}
	
	public static class MY_PRES_NTY_INFO{
		public String pcMyURI;
		public String pcNickName;
		public int iActiveStatus;
		public int iRealStatus;
		public String pcIconPath;
		public String pcHDIconPath;
		public String pcSocialNetwork;
		public String pcHomePage;
		public String pcSelfNote;
	}
	
	//监听 
    public static final int EN_COPS_NTY_SET_BUDDY_NICK_NAME = 6;
    public static final int EN_COPS_NTY_SET_NICKNAME = 11;
    public static final int EN_COPS_NTY_SET_NOTE = 14;
    
    public static final int EN_COPS_NTY_GET_PRE_RULES = 18;
    public static final int EN_COPS_NTY_MOD_PRE_RULES = 19;
    public static final int EN_COPS_NTY_DEL_PRE_RULES =20;
}
