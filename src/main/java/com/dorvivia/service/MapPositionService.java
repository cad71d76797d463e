/*
 * Keeps a long-lived socket to Property.SOCKET_DEST and sends the user's position whenever a new
 * Location has moved far enough from the one stored in the application's UserModel. Fixes arrive
 * through onMapPosition, which acts only after setMyApplication. Replies arrive through onRead and
 * refresh the user's head field. The socket opens in onCreate, closes on bad replies or when no
 * UserModel exists, and doWork reopens it.
 */
package com.dorvivia.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;

import com.google.gson.Gson;
import com.dorvivia.app.MyApplication;
import com.dorvivia.model.UserModel;
import com.dorvivia.util.MapPositionHelper;
import com.dorvivia.util.Property;
import com.dorvivia.util.SocketClientLong;
import com.dorvivia.util.SocketListener;

import java.net.Socket;

public class MapPositionService extends Service implements IMapPosition,SocketListener
{

	private MyApplication mMyApplication = null;
	private MapPositionBinder mMapPositionBinder = new MapPositionBinder();
	/**
	 * Threshold for MapPositionHelper.getDistance; a move of 100 or less sends nothing.
	 */
	private int mRadius=100;
	SocketClientLong socketClient;

	public class MapPositionBinder extends Binder
	{
		public MapPositionService getService()
		{
			return MapPositionService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return mMapPositionBinder;
	}

	public void setMyApplication(MyApplication myApplication)
	{
		// Null is ignored, so an earlier reference is kept; until one is set, onMapPosition does
		// nothing.
		if (myApplication != null)
		{
			mMyApplication = myApplication;
		}
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		socketClient = new SocketClientLong();
		socketClient.setHostIP(Property.SOCKET_DEST);
		socketClient.setSocketListener(this);
		socketClient.doWork();
	}

	@Override
	public void onDestroy()
	{
		socketClient.close();
		super.onDestroy();
	}

	@Override
	public void onMapPosition(Location location)
	{
		if (mMyApplication != null && location != null)
		{
			UserModel userModel = mMyApplication.getUserModel();
			if (userModel == null)
			{
				socketClient.close();
			}
			else
			{
				if (userModel.getLatitude() != null && userModel.getLongitude() != null)
				{
					Location locationTemp = MapPositionHelper.getLocation(userModel.getLatitude(), userModel.getLongitude());
					int dis = MapPositionHelper.getDistance(locationTemp, location);
					// The new coordinates are stored before sending, so the next comparison starts
					// from this point.
					if (dis > mRadius)
					{
						//更新位置信息，并私信给服务器
						userModel.setOptType(1);
						userModel.setLatitude(location.getLatitude());
						userModel.setLongitude(location.getLongitude());
						userModel.setClient(0);
						doWork(userModel);
					}
				}
				else
				{
					//更新位置信息，并私信给服务器
					userModel.setOptType(1);
					// With no stored coordinates, the first fix is always sent.
					userModel.setLatitude(location.getLatitude());
					userModel.setLongitude(location.getLongitude());
					userModel.setClient(0);
					doWork(userModel);
				}
			}
		}
	}

	@Override
	public void onRead(String strRead)
	{
		try
		{
			Gson gson = new Gson();
			// A reply that parses to null, or fails to parse, closes the socket; the next doWork
			// reopens it.
			UserModel temp=gson.fromJson(strRead, UserModel.class);
			if(temp!=null){
				((MyApplication)getApplication()).getUserModel().setUserhead(temp.getUserhead());
			}else{
				socketClient.close();
			}
		}
		catch (Exception e)
		{
			socketClient.close();
		}
	}
	@Override
	public void onWrite(Socket socketClient, String strRead)
	{
	}
	private void doWork(UserModel userModel){
		Gson gson = new Gson();
		String strSend = gson.toJson(userModel);
		try 
		{
			if(socketClient.isClosed()){
				socketClient.doWork();
			}
			// Each update is one JSON line ending in CRLF.
			socketClient.write((strSend+"\r\n"));
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
}
