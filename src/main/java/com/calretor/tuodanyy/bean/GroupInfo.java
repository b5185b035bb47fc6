/*
 * Holds one group (guild) record as used in lists and detail screens: names, ids, counts, avatars,
 * location, admin data, the current user's role, invitation and join permissions with their
 * description texts, and level. Every field is plain data with a getter and a setter, and no
 * setter checks a value or links one field to another.
 */
package com.calretor.tuodanyy.bean;

/**
 * 群实体类
 */
public class GroupInfo {
    private String	GroupName;//群名称
    private int GroupID;//公会ID
    private int	GroupUserCount;//公会人数
    private String GroupFace;//公会头像
    private String GroupDesc;//公会说明
    /**
     * String id kept apart from the int `GroupID`; the two are not linked here, so both must be
     * set.
     */
    private String HGroupID;//环信群ID
    private String	GroupAdminName;//公会负责人
    /**
     * Same code set as `GroupActivityInfo.UserCategory`; 4 marks the group owner, while
     * `UserCategoryAdmin` flags admin status on its own.
     */
    private int UserCategory;//自己的状态、0：普通、1:申请中、2：审核通过 、3：拒绝审核、4：群主
    /**
     * The setter keeps the caller's array and the getter returns it unchanged, so edits to its
     * elements show up in every holder.
     */
    private String[] Pics;//头像集合
    private String	Province ;	//省
    private String	City;	//市
    private int GroupCanJoin;//是否公开(1：是、0、否）
    private int GroupAdminID;//公会长ID
    /**
     * These three are strings while `GroupUserCount` is an int, so comparing member count with the
     * maximum needs parsing.
     */
    private String	GroupMaxCount;//公会最大人数
    private String	GroupAdminFace;//公会长头像
    private String	GroupDTCount;//最新动态通知
    private String	GroupHDCount;	//活动问题通知
    private int GroupUserVip;//公会是否VIP 0：否、1：是
    private int	UserCategoryAdmin;//自己是否管理员 0：否、1：是
    /**
     * `IsInvite` and `CanInvite` are read separately; `TellInvite` holds the text to show when
     * inviting is not allowed.
     */
    private int IsInvite;// 是否能邀请（0：否1：是）
    /**
     * Java initializes this to 0, so the value 1 the comment calls default holds only when the
     * data source or `setCanInvite` supplies it; `CanJoin` behaves the same way.
     */
    private int CanInvite;//隐私设置成功(1：是、0，否、默认为1）

    private String TellInvite; //禁止说明

    /**
     * Stored as a String despite the count-like name; the comment says it carries a newcomer
     * avatar.
     */
    private String GroupUserCountX; //新人头像

    /**
     * `CanJoin` and `GroupCanJoin` are separate flags: one per user, one for whether the group is
     * public; `CanJoinDes` explains a refusal.
     */
    private int CanJoin;//是否能加入 1：是、0，否、默认为1）
    private String	CanJoinDes;	//禁止说明

    private int Level;


    public String getGroupName() {
        return GroupName;
    }

    public void setGroupName(String groupName) {
        GroupName = groupName;
    }

    public int getGroupID() {
        return GroupID;
    }

    public void setGroupID(int groupID) {
        GroupID = groupID;
    }

    public int getGroupUserCount() {
        return GroupUserCount;
    }

    public void setGroupUserCount(int groupUserCount) {
        GroupUserCount = groupUserCount;
    }

    public String getGroupFace() {
        return GroupFace;
    }

    public void setGroupFace(String groupFace) {
        GroupFace = groupFace;
    }

    public String getGroupDesc() {
        return GroupDesc;
    }

    public void setGroupDesc(String groupDesc) {
        GroupDesc = groupDesc;
    }

    public String getHGroupID() {
        return HGroupID;
    }

    /**
     * The parameter shares the field's name, so `this.` is required for the field to change.
     */
    public void setHGroupID(String HGroupID) {
        this.HGroupID = HGroupID;
    }

    public String getGroupAdminName() {
        return GroupAdminName;
    }

    public void setGroupAdminName(String groupAdminName) {
        GroupAdminName = groupAdminName;
    }

    public int getUserCategory() {
        return UserCategory;
    }

    public void setUserCategory(int userCategory) {
        UserCategory = userCategory;
    }

    public String[] getPics() {
        return Pics;
    }

    public void setPics(String[] pics) {
        Pics = pics;
    }

    public String getProvince() {
        return Province;
    }

    public void setProvince(String province) {
        Province = province;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public int getGroupCanJoin() {
        return GroupCanJoin;
    }

    public void setGroupCanJoin(int groupCanJoin) {
        GroupCanJoin = groupCanJoin;
    }

    public int getGroupAdminID() {
        return GroupAdminID;
    }

    public void setGroupAdminID(int groupAdminID) {
        GroupAdminID = groupAdminID;
    }

    public String getGroupMaxCount() {
        return GroupMaxCount;
    }

    public void setGroupMaxCount(String groupMaxCount) {
        GroupMaxCount = groupMaxCount;
    }

    public String getGroupAdminFace() {
        return GroupAdminFace;
    }

    public void setGroupAdminFace(String groupAdminFace) {
        GroupAdminFace = groupAdminFace;
    }

    public String getGroupDTCount() {
        return GroupDTCount;
    }

    public void setGroupDTCount(String groupDTCount) {
        GroupDTCount = groupDTCount;
    }

    public String getGroupHDCount() {
        return GroupHDCount;
    }

    public void setGroupHDCount(String groupHDCount) {
        GroupHDCount = groupHDCount;
    }

    public int getGroupUserVip() {
        return GroupUserVip;
    }

    public void setGroupUserVip(int groupUserVip) {
        GroupUserVip = groupUserVip;
    }

    public int getUserCategoryAdmin() {
        return UserCategoryAdmin;
    }

    public void setUserCategoryAdmin(int userCategoryAdmin) {
        UserCategoryAdmin = userCategoryAdmin;
    }

    public int getIsInvite() {
        return IsInvite;
    }

    public void setIsInvite(int isInvite) {
        IsInvite = isInvite;
    }

    public int getCanInvite() {
        return CanInvite;
    }

    public void setCanInvite(int canInvite) {
        CanInvite = canInvite;
    }

    public String getTellInvite() {
        return TellInvite;
    }

    public void setTellInvite(String tellInvite) {
        TellInvite = tellInvite;
    }

    public String getGroupUserCountX() {
        return GroupUserCountX;
    }

    public void setGroupUserCountX(String groupUserCountX) {
        GroupUserCountX = groupUserCountX;
    }

    public int getCanJoin() {
        return CanJoin;
    }

    public void setCanJoin(int canJoin) {
        CanJoin = canJoin;
    }

    public String getCanJoinDes() {
        return CanJoinDes;
    }

    public void setCanJoinDes(String canJoinDes) {
        CanJoinDes = canJoinDes;
    }

    public int getLevel() {
        return Level;
    }

    public void setLevel(int level) {
        Level = level;
    }
}
