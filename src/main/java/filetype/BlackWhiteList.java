package filetype;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * File types by file name extension, and the file-type lists of the file transfer policy. The
 * type codes are those of the message type bits: 16 image, 32 audio, 48 video, 64 vCard. The white
 * list (vCards) and the black list (audio, i.e. voice messages) hold the types whose incoming
 * transfers are accepted whatever the auto-accept setting says.
 */
public final class BlackWhiteList {
    public static final int FILE_TYPE_IMAGE = 16;
    public static final int FILE_TYPE_AUDIO = 32;
    public static final int FILE_TYPE_VIDEO = 48;
    public static final int FILE_TYPE_VCARD = 64;

    private static final Map<String, String> MEDIA_TYPES = Map.ofEntries(
            Map.entry("jpg", "image/jpeg"), Map.entry("jpeg", "image/jpeg"), Map.entry("png", "image/png"),
            Map.entry("gif", "image/gif"), Map.entry("bmp", "image/bmp"), Map.entry("webp", "image/webp"),
            Map.entry("heic", "image/heic"), Map.entry("mp3", "audio/mpeg"), Map.entry("amr", "audio/amr"),
            Map.entry("aac", "audio/aac"), Map.entry("m4a", "audio/mp4"), Map.entry("wav", "audio/x-wav"),
            Map.entry("ogg", "audio/ogg"), Map.entry("mp4", "video/mp4"), Map.entry("3gp", "video/3gpp"),
            Map.entry("mkv", "video/x-matroska"), Map.entry("webm", "video/webm"), Map.entry("avi", "video/avi"),
            Map.entry("mov", "video/quicktime"), Map.entry("vcf", "text/x-vcard"));

    private BlackWhiteList() {
    }

    /**
     * The type of a file, known by its media type.
     */
    public static class FileTypeInfo {
        private final int fileType;
        private final String mediaType;

        public FileTypeInfo(int fileType, String mediaType) {
            this.fileType = fileType;
            this.mediaType = mediaType;
        }

        public int getFileType() {
            return fileType;
        }

        public String getMediaType() {
            return mediaType;
        }
    }

    /**
     * The type of the file with this name or path; empty when its extension is not a known media
     * type.
     */
    public static Optional<FileTypeInfo> getFileTypeInfo(String path) {
        int dot = path == null ? -1 : path.lastIndexOf('.');
        if (dot < 0) {
            return Optional.empty();
        }
        String mediaType = MEDIA_TYPES.get(path.substring(dot + 1).toLowerCase(Locale.ROOT));
        if (mediaType == null) {
            return Optional.empty();
        }
        int fileType = isImage(mediaType) ? FILE_TYPE_IMAGE
                : isAudio(mediaType) ? FILE_TYPE_AUDIO
                : isVideo(mediaType) ? FILE_TYPE_VIDEO : FILE_TYPE_VCARD;
        return Optional.of(new FileTypeInfo(fileType, mediaType));
    }

    /**
     * The file type code stored with a file message, 0 when the name has no known type. The type
     * follows from the name alone, whatever the chat and message types.
     */
    public static int getFileType(String fileName, int chatType, long msgType) {
        return getFileTypeInfo(fileName).map(FileTypeInfo::getFileType).orElse(0);
    }

    /**
     * The message type in the numbering of the group message table, where 101 is received: a
     * one-to-one type (1 received) becomes 100 + type; a group type is kept.
     */
    public static int getTableType(int chatType, long msgType) {
        return (int) (chatType == 1 ? 100 + msgType : msgType);
    }

    public static boolean isImage(String mediaType) {
        return mediaType != null && mediaType.startsWith("image/");
    }

    public static boolean isAudio(String mediaType) {
        return mediaType != null && mediaType.startsWith("audio/");
    }

    public static boolean isVideo(String mediaType) {
        return mediaType != null && mediaType.startsWith("video/");
    }

    public static boolean isVcard(String mediaType) {
        return "text/x-vcard".equals(mediaType) || "text/vcard".equals(mediaType);
    }

    public static boolean isVCardFileType(int fileType) {
        return fileType == FILE_TYPE_VCARD;
    }

    public static boolean isInWhiteList(int fileType) {
        return fileType == FILE_TYPE_VCARD;
    }

    public static boolean isInBlackList(int fileType) {
        return fileType == FILE_TYPE_AUDIO;
    }
}
