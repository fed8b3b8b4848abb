/*
 * Installs Android's HTTP response cache through reflection and adds Cache-Control headers to
 * HttpURLConnection requests. initialHttpCache puts a 10 MB cache in the "http" folder under the
 * app cache directory. It keeps the returned instance in the shared static httpCache, which
 * flushCache and delete then invoke methods on, so initialHttpCache should run first. Every
 * reflective call catches and drops any exception, leaving httpCache null if install fails.
 * testCacheEnable only checks whether the cache class can be loaded.
 */
package com.evnotro.wzry.cache;

import android.content.Context;
import android.net.http.HttpResponseCache;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpResponseCacheWrapper {
	
	/**
	 * 10*1024*1024 = 10,485,760 bytes, passed to install as the long size limit.
	 */
	public static final int MAX_CACHE_STORAGE=10*1024*1024;//10MB
	
	/**
	 * Seconds: 60*60*3 = 10800, sent as the header value "max-stale=10800".
	 */
	public static final int MAX_CACHE_STALE=60*60*3;//3 hours
	
	public static HttpResponseCache httpCache = null;

	public static void initialHttpCache(Context context){
		try {
		    File httpCacheDirectory = new File(context.getCacheDir(), "http");
		    long httpCacheSize = MAX_CACHE_STORAGE;
			Class clazz =  Class.forName("android.net.http.HttpResponseCache");
			Method installMethod = clazz.getMethod("install",File.class,long.class);			
			// install is static, so the receiver is null; its return value becomes the shared
			// instance.
			httpCache = (HttpResponseCache) installMethod.invoke(null, httpCacheDirectory, httpCacheSize);
	    } catch (Exception httpResponseCacheNotAvailable) {
	    }
		
		Log.i("HTTP", "");
	}
	
	/**
	 * 
	 * 启用最大过期缓存 ，用于没有网络时拉取缓存 MAX_CACHE_STALE（时间单位为秒）
	 * **/
	public static void maxStaleRequest(HttpURLConnection conn){
		// max-stale lets a cached response be used up to 10800 seconds after it has expired.
		conn.addRequestProperty("Cache-Control", "max-stale="+MAX_CACHE_STALE);
	}
	
    /** 
     * 
     * 强制不用缓存 ，拉取网络请求
     * * **/
	
	public static void forceNetResponse(HttpURLConnection conn){
		conn.addRequestProperty("Cache-Control", "no-cache");
	}
	
    /** 
     * 强制验证 
     * 注：适用于未知服务器内容是否有更新。
     * 原理概述：
     *  若使用本地缓存 cache_content,连接服务器发请求,
     *  在header 内加上 "Cache-Control", "max-age=0";
     *  若返回 304 Not Modified,使用缓存
     */
	
	public static boolean forceCacheValidate(URL url){

		// Stays true for 200, for any status other than 304, and when opening or reading the
		// connection throws; only a 304 gives false.
		boolean returnValue = true;
		try {
			HttpURLConnection conn= (HttpURLConnection) url.openConnection();
			conn.addRequestProperty("Cache-Control", "max-age=0");//max-age=0 forces validation.
			
			int rCode = conn.getResponseCode();
			if(rCode == 200 ){
				//如果强制验证 有新的内容，则读取200
				returnValue = true;
			}else if(rCode == 304){
				//如果强制验证 服务器没有内容更新，则读取304,本地使用缓存内容 cache_content				
				returnValue =  false;
			}						
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return returnValue;
		
	}
	
	
    /** 
     * 如果存在响应缓存，则将缓存数据写入到文件中去
     * ***/
	public static void flushCache(){
		try {
			Class clazz =  Class.forName("android.net.http.HttpResponseCache");
			Method flushMethod = clazz.getMethod("flush");			
			// If initialHttpCache never set httpCache, this invoke has a null receiver and its
			// exception is swallowed by the catch.
			flushMethod.invoke(httpCache);
	    } catch (Exception httpResponseCacheNotAvailable) {
	    }
		
		Log.i("flushCache", "");
	}
	
	
	public static boolean testCacheEnable(){
		boolean canCache=true;
		try {
			Class.forName("android.net.http.HttpResponseCache");
		} catch (ClassNotFoundException e) {
			canCache=false;
		}
		
		return canCache;
	}
	
	/**
	 * 删除当前客户端所有的缓存
	 * **/
	public static void delete(){
		
		 try {
			Class clazz =  Class.forName("android.net.http.HttpResponseCache");
			Method deleteMethod = clazz.getMethod("delete");			
			deleteMethod.invoke(httpCache);
		 }catch (Exception httpResponseCacheNotAvailable) {
			
		}
		 Log.i("flushCache", "");
	}
}
