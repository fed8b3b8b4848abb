/*
 * Runs each message's HandlerMission on the looper the handler was built with, so callers can move
 * UI work onto the main thread by posting a mission.
 */
package com.evnotro.wzry.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 消息处理，在所属线程上执行消息携带的 HandlerMission
 */
public class MessageHandler extends Handler
{
	/**
	 * 构造函数
	 * @param looper
	 */
	public MessageHandler(Looper looper)
	{
		super(looper);
	}
	
	
	
	/**
	 * 构造函数
	 */
	public MessageHandler()
	{
		super();
	}



	@Override
	public void handleMessage(Message msg)
	{
		HandlerMission mission =(HandlerMission)msg.obj;
		mission.exec();
	}
	
	/**
	 * 回调任务接口
	 */
	public interface HandlerMission
	{
		
		/**
		 * 执行任务
		 */
		void exec();
	}
}
