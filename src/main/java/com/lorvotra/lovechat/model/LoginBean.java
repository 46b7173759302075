package com.lorvotra.lovechat.model;

public class LoginBean extends BaseBean
{
    public LoginParamsBean data;

    public class LoginParamsBean
    {
        public String id;// 用户Id
        public String token;// 用户令牌
        public String name;// 昵称
        public String portraitUrl;//头像
        public String mobile; //手机号
        /**
         * String, so test against "0" textually; a numeric comparison needs parsing first.
         */
        public String vipTime;// 会员时长 0表示 不是会员
        public String huashuTime;// 话术时长 0表示 没有权限
        public int isMobileBinding;// 是否绑定电话号码 0否 1是
        public int isQqBinding;// 是否绑定QQ 0否 1是
        public int isWeiXinBinding;// 是否绑定微信 0否 1是
        /**
         * Separate from vipTime; nothing here keeps the two in step.
         */
        public int vip; //Vip
        public int sex; //性别( 0 女   1男)
    }
}
