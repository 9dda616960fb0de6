package com.allario.bx.model;

import java.io.Serializable;

/**
 * 提醒拉取返回的一条日程(return_info.schedules); 只用到列表的条数.
 */
public class OASchedule implements Serializable {

}
