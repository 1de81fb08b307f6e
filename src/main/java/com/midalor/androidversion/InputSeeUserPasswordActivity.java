package com.midalor.androidversion;

/**
 * 查看注册用户前输入管理密码：与设置密码相同的校验，正确时返回extra "result"="OK"。
 */
public class InputSeeUserPasswordActivity extends InputSetParaPwdActivity {
}
