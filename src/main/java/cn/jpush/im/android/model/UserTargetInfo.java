/*
 * Gives the store a UserInfo it can change. The constructor fixes the id, name and app key, and
 * the setters and getters reach UserInfo's protected fields. merge copies another instance's
 * profile and flags onto this object in place, so every holder of this instance sees the new
 * values without any reload.
 */
package cn.jpush.im.android.model;

import cn.jpush.im.android.api.model.UserInfo;

import java.util.Map;

/** The store's own, changeable copy of a user. */
public class UserTargetInfo extends UserInfo {

    /**
     * Only the id, user name and app key are set here; every other field keeps its default, for
     * example notename stays null until setNotename is called.
     */
    public UserTargetInfo(long userID, String userName, String appKey) {
        this.userID = userID;
        this.userName = userName;
        this.appKey = appKey;
    }

    public boolean getNoteFlag() {
        return noteFlag;
    }

    public int getStarFlag() {
        return starFlag;
    }

    public int getBlockedFlag() {
        return blockedFlag;
    }

    public int getFlag() {
        return flag;
    }

    public String getCustomField() {
        return customField;
    }

    /**
     * The thumbnail id is kept in UserInfo's avatarMediaID field, which both getThumbnailMediaId
     * and setThumbnailMediaId use.
     */
    public String getThumbnailMediaId() {
        return avatarMediaID;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setNotename(String notename) {
        this.notename = notename;
    }

    public void setNoteText(String noteText) {
        this.noteText = noteText;
    }

    public void setNoteFlag(boolean noteFlag) {
        this.noteFlag = noteFlag;
    }

    public void setStarFlag(int starFlag) {
        this.starFlag = starFlag;
    }

    public void setBlockedFlag(int blockedFlag) {
        this.blockedFlag = blockedFlag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setUserExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    public void setCustomField(String customField) {
        this.customField = customField;
    }

    public void setThumbnailMediaId(String thumbnailMediaId) {
        this.avatarMediaID = thumbnailMediaId;
    }

    /**
     * Takes the other user's values. The note fields are the user's own notes on a friend, so they are taken
     * only from a friends' reply.
     */
    public void merge(UserTargetInfo other, boolean isFromFriendReturn, boolean imNeedNotify, boolean friendNeedNotify) {
        // Each value is copied as it stands, so a null in other replaces a value here. The extras
        // map reference is shared with other rather than copied.
        nickname = other.nickname;
        gender = other.gender;
        signature = other.signature;
        address = other.address;
        birthday = other.birthday;
        region = other.region;
        extras = other.extras;
        customField = other.customField;
        avatarMediaID = other.avatarMediaID;
        starFlag = other.starFlag;
        blockedFlag = other.blockedFlag;
        flag = other.flag;
        // Example: a user whose notename is "Ally", merged from a reply that is not a friends'
        // reply, keeps "Ally" even when other's notename is null.
        if (isFromFriendReturn) {
            noteFlag = other.noteFlag;
            notename = other.notename;
            noteText = other.noteText;
        }
    }
}
