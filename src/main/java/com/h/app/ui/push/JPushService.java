/*
 * Registers a push-SDK service subclass; it adds no behavior to JCommonService.
 */
package com.h.app.ui.push;

import cn.jpush.android.service.JCommonService;

public class JPushService extends JCommonService {
}
