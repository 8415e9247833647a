package com.weltaria.common.ct.login;

// 注销成功后的通知
public interface AfterLogoutEvent {
	void afterLogout();
}
