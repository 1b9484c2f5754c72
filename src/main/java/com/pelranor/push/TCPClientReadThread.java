/*
 * Runs a background polling loop for the push service that queues local notifications and shows
 * them when they fall due. The constructor starts the loop on its own thread. Once a minute, while
 * PokerPushServiceDoMiNo.CheckLobbyInfo returns non-zero, it calls CheckLocalPushInfo. That method
 * either shows and removes the last DelayPushMsg in the service's shared listdelayPushMsg once it
 * is due, or, when the list is empty, re-reads game_push.conf through CheckLocalFilePushInfo about
 * every five minutes. That read may queue festival or daily messages due within the next ten
 * minutes. When CheckLobbyInfo returns zero, the loop ends, the service is stopped and the socket
 * is closed.
 */
package com.pelranor.push;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class TCPClientReadThread implements Runnable
{
	/**
	 * Seconds since the epoch of the last config-file check. Starting at 0 lets the first check
	 * run at once. Because it is static, every instance shares it.
	 */
	private static long dtLastCheckLocalPush = 0;
	private static int iUpdatePushTimeGap = 0;
	private Selector selector = null;
	private SocketChannel socketChannel = null;
	
	private PokerPushServiceDoMiNo service = null;
	
	ByteBuffer m_bufferSend = ByteBuffer.allocateDirect(4*1024);
	ByteBuffer m_bufferRead = ByteBuffer.allocate(4*1024);
	byte[] m_byteRead = new byte[4*1024];
	int m_iByteLen = 0;
	
	Random rand = new Random();
	
	boolean m_bNeedMoreUserPushMsg = false;
	
	/**
	 * Read only at the top of each loop pass, so clearing it ends the thread after the current
	 * one-minute sleep.
	 */
	public boolean m_bRun = true;
	
	String  strIP;
	int iPort;
	
	public TCPClientReadThread(String strIP,int  iPort,PokerPushServiceDoMiNo service)
	{
		this.strIP = strIP;
		this.iPort = iPort;
		this.service = service;
		// The fields are assigned before the thread starts, so run sees them set.
		new Thread(this).start();
	}
	public PokerPushServiceDoMiNo GetPushService()
	{
		return service;
	}
	@Override
	public void run() 
	{
		System.out.println(PokerPushServiceDoMiNo.TAG+" push service run");
		while (m_bRun ) 
		{
			// A zero result is the only path out of the loop other than clearing m_bRun.
			if(PokerPushServiceDoMiNo.CheckLobbyInfo(service)!=0)
			{
				CheckLocalPushInfo();
				try
				{
					// The one-minute tick and the roughly five-minute file gate work with the
					// ten-minute lead window in CheckLocalFilePushInfo. A push set for 20:00:00
					// gets queued on some check between 19:50 and 20:00. It is then shown on the
					// first tick at or after 20:00.
					Thread.sleep(60 * 1000);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			 
			}
			else
			{
				m_bRun = false;
				System.out.println("run m_bRun = false");
				break;
			}
		}
		
		// The service is stopped first, then any channel and selector are released.
		service.stopSelf();
		CloseSocket();
	}
	
	/**
	 * Throws before opening anything if the service reports no network. The channel connects in
	 * blocking mode, then switches to non-blocking so it can be registered with the selector for
	 * reads.
	 */
	private boolean Connect() throws IOException 
	{
		if(service.CheckNetStatus() == false)
		{
			throw new IOException();
		}
		socketChannel = SocketChannel.open(new InetSocketAddress(strIP,iPort));
		socketChannel.configureBlocking(false);
		selector = Selector.open();
		socketChannel.register(selector, SelectionKey.OP_READ);
		return true;
	}
	
	/**
	 * Setting the fields to null makes repeat calls do nothing. If close fails, the references are
	 * still dropped.
	 */
	private void CloseSocket() 
	{
		try 
		{
			if(socketChannel != null)
			{
				socketChannel.close();
				socketChannel = null;
			}
			if(selector != null)
			{
				selector.close();
				selector = null;
			}
		} 
		catch (IOException e) 
		{
			socketChannel = null;
			selector = null;
		}			
	}
	private void CheckLocalPushInfo()
	{
		boolean bIfRun = service.CheckIfAppRun();
		Date dtNow = new Date(); 
		
		int iListCount = service.listdelayPushMsg.size();
		if( iListCount > 0)
		{
			System.out.println(PokerPushServiceDoMiNo.TAG+" service.delayPushMsg iListCount="+iListCount);
			// Only the most recently added entry is examined, and at most one entry is handled per
			// pass.
			DelayPushMsg pDelayMsg = service.listdelayPushMsg.get(iListCount-1);
			if(dtNow.getTime() >= pDelayMsg.dtShowTime)
			{
				// A due message is removed even when the app is running, so it is dropped without
				// being shown.
				if(bIfRun == false)
				{
					System.out.println(PokerPushServiceDoMiNo.TAG+" CheckLocalPushInfo:service.delayPushMsg");
					service.ShowMsg(pDelayMsg.strTitle, pDelayMsg.strContent, pDelayMsg.strUrl, pDelayMsg.strMsg,false);
					service.SetSharedPreferencesInt("int_key_last_push_local_id", pDelayMsg.iPushID);
				}
				service.listdelayPushMsg.remove(iListCount-1);
			}
		}
		else if( (dtNow.getTime()/1000) - dtLastCheckLocalPush > 60*5)
		{
			// The timer only advances when the file is actually read. While the app runs, the gate
			// stays open and is retried every tick. Since this branch needs an empty list, a
			// queued message cannot be queued again before it is handled.
			if(bIfRun == false)
			{
				dtLastCheckLocalPush = dtNow.getTime()/1000;
				CheckLocalFilePushInfo();
			}
		}
	}
	
	/**
	 * Returns whole days from smdate to bdate, both in yyyy-MM-dd form, truncated toward zero. For
	 * example, a pair three days apart gives 3, and the reversed pair gives -3. If parsing fails,
	 * the affected time stays 0.
	 */
	public static int daysBetween(String smdate, String bdate) {  
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
        Calendar cal = Calendar.getInstance();    
        long time1 = 0;
        long time2 = 0;
        try {   
            cal.setTime(sdf.parse(smdate));    
            time1 = cal.getTimeInMillis();  
            cal.setTime(sdf.parse(bdate));
            time2 = cal.getTimeInMillis();  
        } catch (Exception e) {
			e.printStackTrace();
		}  
  
        long between_days=(time2-time1)/(1000*3600*24);  
          
        return Integer.parseInt(String.valueOf(between_days));           
    }
	
	private void CheckLocalFilePushInfo()
	{
		boolean bInfestival = false;
		SimpleDateFormat sdFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdFormat2 = new SimpleDateFormat("yyyy-MM-dd");
		Date dtNow = new Date(); 
		String now_tm = sdFormat1.format(dtNow);
		
		String strFile = service.getApplicationContext().getFilesDir().getPath()+"/game_push.conf";
		PokerConf.ClearConfInfo(strFile);
		//check festival
		String festival_begin =
				PokerConf.GetValueStr("festival_begin", strFile, "new_push_info");
		String festival_end =
				PokerConf.GetValueStr("festival_end", strFile, "new_push_info");
		String festival_push_time =
				PokerConf.GetValueStr("festival_push_time", strFile, "new_push_info");	
		String festival_push_title =
				PokerConf.GetValueStr("festival_push_title", strFile, "new_push_info");
		String festival_push_content =
				PokerConf.GetValueStr("festival_push_content", strFile, "new_push_info");	
		System.out.println(PokerPushServiceDoMiNo.TAG+" festival_begin="+festival_begin+" end="+festival_end+" time="+festival_push_time);
		System.out.println(PokerPushServiceDoMiNo.TAG+" festival_title="+festival_push_title+" content="+festival_push_content);

		// These length checks are the only screen for blank or missing settings. A failed screen
		// just logs and moves on to the next block.
		if(	festival_begin.length() >= 5  && festival_end.length() >= 5 && festival_push_time.length() >= 5
				&& festival_push_title.length() >= 3 && festival_push_content.length() >= 5)
		{
			try {
				Date dtBegin = sdFormat2.parse(festival_begin);
				Date dtEnd = sdFormat2.parse(festival_end);
				// The window opens after midnight of the begin date and closes at the end of the
				// end date, because 86400000 ms is one day. A one-day festival therefore covers
				// that whole day.
				if(dtNow.after(dtBegin) && dtNow.getTime() < dtEnd.getTime() + 86400000)
				{
					bInfestival = true;
					Calendar c = Calendar.getInstance();
					// Today's date is joined with the configured time, and month and day are not
					// zero-padded, which the parser accepts. The time must match HH:mm:ss.
					// Otherwise parsing throws, and the return in the catch skips festival2 and
					// the daily push too.
					String pushDate = c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH)+1)
							+"-"+c.get(Calendar.DAY_OF_MONTH)+" "+festival_push_time;
					System.out.println(PokerPushServiceDoMiNo.TAG+" festival nowTime="+now_tm+" pushTime="+pushDate);
					Date dtPush = sdFormat1.parse(pushDate);
					// Queues only during the ten minutes (600000 ms) before the push time. Once
					// that time passes, the message is not queued again that day.
					if(dtNow.getTime() > dtPush.getTime() - 60*10*1000 
							&& dtNow.before(dtPush) )
					{
						DelayPushMsg pDelayPushMsg = new DelayPushMsg();
						pDelayPushMsg.strMsg = "";
						pDelayPushMsg.strTitle = festival_push_title;
						pDelayPushMsg.strContent = festival_push_content;
						pDelayPushMsg.strUrl = "";
						pDelayPushMsg.dtShowTime = dtPush.getTime();
						// Stored in shared preferences when shown. Festival pushes use 0 and the
						// daily push uses 1.
						pDelayPushMsg.iPushID = 0;
						service.listdelayPushMsg.add(pDelayPushMsg);
						System.out.println(PokerPushServiceDoMiNo.TAG+" Success Festival Push Time:"+dtPush+" Title:"+festival_push_title+" Content:"+festival_push_content);
					}
				}
				
			} 
			catch (Exception e)
			{
				e.printStackTrace();
				return;
			}
		}
		else
		{
			System.out.println(PokerPushServiceDoMiNo.TAG+" error!!! festival config");
		}
		//check festival2
				festival_begin =
						PokerConf.GetValueStr("festival2_begin", strFile, "new_push_info");
				festival_end =
						PokerConf.GetValueStr("festival2_end", strFile, "new_push_info");
				festival_push_time =
						PokerConf.GetValueStr("festival2_push_time", strFile, "new_push_info");	
				festival_push_title =
						PokerConf.GetValueStr("festival2_push_title", strFile, "new_push_info");
				festival_push_content =
						PokerConf.GetValueStr("festival2_push_content", strFile, "new_push_info");	
				System.out.println(PokerPushServiceDoMiNo.TAG+" festival2_begin="+festival_begin+" end="+festival_end+" time="+festival_push_time);
				System.out.println(PokerPushServiceDoMiNo.TAG+" festival2_title="+festival_push_title+" content="+festival_push_content);

				// This block repeats the first with festival2_ keys. Either block can queue a
				// message and set bInfestival.
				if(	festival_begin.length() >= 5  && festival_end.length() >= 5
						&& festival_push_time.length() >= 5
						&& festival_push_title.length() >= 3 && festival_push_content.length() >= 5)
				{
					try {
						Date dtBegin = sdFormat2.parse(festival_begin);
						Date dtEnd = sdFormat2.parse(festival_end);
						if(dtNow.after(dtBegin) && dtNow.getTime() < dtEnd.getTime() + 86400000)
						{
							bInfestival = true;
							Calendar c = Calendar.getInstance();
							String pushDate = c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH)+1)
									+"-"+c.get(Calendar.DAY_OF_MONTH)+" "+festival_push_time;
							System.out.println(PokerPushServiceDoMiNo.TAG+" festival2 nowTime="+now_tm+" pushTime="+pushDate);
							Date dtPush = sdFormat1.parse(pushDate);
							if(dtNow.getTime() > dtPush.getTime() - 60*10*1000 
									&& dtNow.before(dtPush) )
							{
								DelayPushMsg pDelayPushMsg = new DelayPushMsg();
								pDelayPushMsg.strMsg = "";
								pDelayPushMsg.strTitle = festival_push_title;
								pDelayPushMsg.strContent = festival_push_content;
								pDelayPushMsg.strUrl = "";
								pDelayPushMsg.dtShowTime = dtPush.getTime();
								pDelayPushMsg.iPushID = 0;
								service.listdelayPushMsg.add(pDelayPushMsg);
								System.out.println(PokerPushServiceDoMiNo.TAG+" Success Festival2 Push Time:"+dtPush+" Title:"+festival_push_title+" Content:"+festival_push_content);
							}
						}
						
					} 
					catch (Exception e)
					{
						e.printStackTrace();
						return;
					}
				}
				else
				{
					System.out.println(PokerPushServiceDoMiNo.TAG+" error!!! festival2 config");
				}
		
		//check common day config push
		int dayOpen =
				PokerConf.GetValueInt("day_push_enable", strFile, "new_push_info", "0");
		// A value of 0 (the default) disables the daily push, and 1 suppresses it on festival
		// days. Any other value lets it run regardless of festivals.
		if(dayOpen == 0 || (dayOpen == 1 && bInfestival == true))
		{
			System.out.println(PokerPushServiceDoMiNo.TAG+" day push dayOpen="+dayOpen+" bInfestival="+bInfestival);
			return;
		}
		
		String strFile2 = service.getApplicationContext().getFilesDir().getPath()+"/login_date.conf";
		PokerConf.ClearConfInfo(strFile2);
		String lastLoginDate =
				PokerConf.GetValueStr("last_login_date", strFile2, "login_info");
		// With no recorded login, the login checks are skipped and the daily push goes ahead.
		if(lastLoginDate.length() > 5)
		{
			try {
				Date dtLast = sdFormat2.parse(lastLoginDate);
				// Parsing the full timestamp with the date-only format ignores the trailing time,
				// which gives today's midnight.
				Date dtToday = sdFormat2.parse(now_tm);
				long intervalDay = ( dtToday.getTime() - dtLast.getTime() ) / (1000*60*60*24);
				System.out.println(PokerPushServiceDoMiNo.TAG+" check last login today="+now_tm+" lastLogin="+lastLoginDate+" interval="+intervalDay);
				// For example, a last login two calendar days ago gives 2, so no push. Only users
				// who last logged in today or yesterday get the daily message.
				if(intervalDay >= 2)
				{
					return;
				}
				int iTodayGame = 
						PokerConf.GetValueInt("day_login_no_push", strFile, "new_push_info");
				System.out.println(PokerPushServiceDoMiNo.TAG+" iTodayGame="+iTodayGame);
				// With day_login_no_push set to 1, a user whose last login is today gets no push.
				if(iTodayGame == 1 && dtLast.before(dtToday) == false)
				{
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
		String title =
				PokerConf.GetValueStr("day_push_title", strFile, "new_push_info");
		String content =
				PokerConf.GetValueStr("day_push_content", strFile, "new_push_info");
		String push_time =
				PokerConf.GetValueStr("day_push_time", strFile, "new_push_info");	
		
		System.out.println(PokerPushServiceDoMiNo.TAG+" day tile="+title+" content="+content+" push_time="+push_time);
		
		if(title.length() > 3 && content.length() > 3 && push_time.length() >= 5)
		{
			try
			{
				Calendar c = Calendar.getInstance();
				String pushDate = c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH)+1)
						+"-"+c.get(Calendar.DAY_OF_MONTH)+" "+push_time;
				Date puTime = sdFormat1.parse(pushDate);
				// This uses the same ten-minute lead window as the festival checks.
				if(dtNow.before(puTime) && dtNow.getTime() > puTime.getTime()-60*10*1000)
				{
					DelayPushMsg pDelayPushMsg = new DelayPushMsg();
					pDelayPushMsg.strMsg = "";
					pDelayPushMsg.strTitle = title;
					pDelayPushMsg.strContent = content;
					pDelayPushMsg.strUrl = "";
					pDelayPushMsg.dtShowTime = puTime.getTime();
					pDelayPushMsg.iPushID = 1;
					service.listdelayPushMsg.add(pDelayPushMsg);
					System.out.println(PokerPushServiceDoMiNo.TAG+" Success Day Push Time:"+puTime+" Title:"+title+" Content:"+content);
				}
			}
			catch(Exception e)
			{
				// A malformed day_push_time ends up here, and nothing is queued.
				e.printStackTrace();
			}
		}
		else
		{
			System.out.println(PokerPushServiceDoMiNo.TAG+" error!!! day push config");
		}
	}
}
