package com.garnorex.yz.im;

/**
 * 好友邀请消息: HomeMainActivity holds one; nothing is stored in it yet.
 */
public class InviteMessgeDao {
}
