/*
 * Action string of the in-process video-share invitation broadcast.
 */
package com.hihonor.rcs.videoshare;

public class VideoSharingApiIntents {
    public static final String VIDEO_SHARING_INVITATION = "com.hihonor.rcs.videosharing.VIDEO_SHARING_INVITATION";
}
