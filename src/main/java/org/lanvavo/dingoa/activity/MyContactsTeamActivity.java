package org.lanvavo.dingoa.activity;

/**
 * 加入团队页的“手机通讯录”入口：同 MyContactsActivity，从通讯录里找到已在用盯盯的人（进入其主页）
 * 或邀请还没有账号的人。
 */
public class MyContactsTeamActivity extends MyContactsActivity {
}
