/*
 * Read-only view of a stored user. UserInfoDao reads the store's columns into the protected fields
 * of a subclass, and Gender turns the stored integer back into a constant. Field names the columns
 * an update may change. The avatar is not stored as a path: FileManager resolves it from the media
 * id.
 */
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.conversation.FileManager;

import java.io.File;
import java.util.Map;

/** A user as the store keeps it. */
public abstract class UserInfo {

    public enum Gender {
        unknown,
        male,
        female;

        /** The gender with the given ordinal; null for none or an unknown one. */
        public static Gender get(Integer ordinal) {
            // This guards the array index: get(2) gives female, while get(3), get(-1) and null all
            // give null, so a stored value outside the enum reads as no gender.
            if (ordinal == null || ordinal < 0 || ordinal >= values().length) {
                return null;
            }
            return values()[ordinal];
        }
    }

    /** The user's fields that updateUserInfo changes, named as the store's columns. */
    public enum Field {
        nickname,
        birthday,
        signature,
        gender,
        region,
        address,
        extras
    }

    protected long userID;
    protected String userName;
    protected String appKey;
    protected String nickname;
    protected String notename;
    protected String noteText;
    protected boolean noteFlag;
    protected int starFlag;
    protected int blockedFlag;
    protected int flag;
    /**
     * A null gender is saved as 0 and read back as unknown, so null here only comes from an
     * out-of-range stored value.
     */
    protected Gender gender;
    protected String signature;
    protected String address;
    protected String birthday;
    protected String region;
    protected Map<String, String> extras;
    protected String customField;
    protected String avatarMediaID;

    public long getUserID() {
        return userID;
    }

    public String getUserName() {
        return userName;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getNickname() {
        return nickname;
    }

    public String getNotename() {
        return notename;
    }

    public String getNoteText() {
        return noteText;
    }

    public Gender getGender() {
        return gender;
    }

    public String getSignature() {
        return signature;
    }

    public String getAddress() {
        return address;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getRegion() {
        return region;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    /** The downloaded avatar, where the user has one. */
    public File getAvatarFile() {
        // Null when the user has no avatar media id or the store has not been opened yet.
        return FileManager.getAvatarFile(avatarMediaID);
    }
}
