/*
 * Connects the game to the AppsFlyer SDK: it registers deep-link and conversion listeners, starts
 * the SDK, and logs game events. Attribution results go to native code through SafeCallNative, and
 * a game deep-link value is derived and sent through nativeSendDeepLink. That value, the deferred
 * flag and the click-event JSON are kept in static fields for later getters. Ini must run first,
 * because every logging and UID call reads m_MainContext. A small key/value JSON cache can be
 * loaded from AppsFlyer.cf, checked and saved back.
 */
package com.pelranor.sdk;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.pelranor.common.AndroidApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class AppsFlyerApi {
	private static String LOG_TAG = "AppsFlyerApi ";

	private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
	/**
	 * Set only by Ini; until then the methods that use it throw inside their own try blocks, so
	 * they only log or return "".
	 */
	public static Activity m_MainContext;

	/**
	 * Written by both listeners: from DeepLink.isDeferred on a found deep link, and set to true by
	 * conversion data on first launch; the last writer wins.
	 */
	public static boolean m_Isdeferred = false;
	/**
	 * Kept across callbacks; the campaign fallback in onDeepLinking only fills it while it is
	 * still empty.
	 */
	public static String m_DeepLinkValue = "";
	/**
	 * Assigned only from a first-launch conversion callback, including any deep_link_value put
	 * into the map there.
	 */
	private static Map<String, Object> conversionData;

	// Event转化常量
	public static final String CLICK_GAME = "click_game";
	public static final String REGISTER_ACCOUNT = "register_account"; // 新用户注册事件
	public static final String LOGIN_GAME = "login_game"; // 登录游戏事件
	public static final String PLAY_GAME = "play_game"; // 游戏局数事件
	public static final String EFFECTIVE_ACCOUNT = "effective_account"; // 有效账号事件
	public static final String GAME_RECHARGE = "game_recharge"; // 游戏充值事件
	public static final String COMM_EVENT = "comm_event"; // 通用事件
	public static final String DAILY_FIRST_LOGIN = "daily_first_login"; // 每日首次登录

	// 通用参数名称
	public static final String USER_ID = "user_id"; // 用户账号
	public static final String MAC = "mac"; // 用户mac地址
	public static final String RECHARGE_ID = "recharge_id"; // 充值订单ID
	public static final String AMOUNT = "amount"; // 金额
	public static final String CURRENCY = "currency"; // 货币类型
	public static final String CLIENT_ID = "client_id"; // 客户端ID
	/**
	 * Key under which putClientInfo adds the value stored by SetClientInfo.
	 */
	public static final String HMR_ID = "hmr_id";

	/**
	 * Both ids stay "" until SetClientInfo runs, so events logged earlier carry empty client
	 * fields.
	 */
	private static volatile String m_strClientId = "";
	private static volatile String m_strHmrId = "";
	private static volatile String m_strUdlData = "";
	/**
	 * In-memory copy of AppsFlyer.cf: getAppsFlyerTrackEvent loads it, SaveAppsFlyerTrackEvent
	 * adds to it and writes it out, and checkAppsFlyerTrackEvent reads only this copy.
	 */
	private static JSONObject m_jsonAFTrackEvent;
	private static final String HEX_TABLES = "0123456789ABCDEF";

	/**
	 * Writes each byte as two uppercase hex digits, high nibble first, so the bytes of "9.99"
	 * (0x39 0x2E 0x39 0x39) give "392E3939"; an empty array gives "".
	 */
	public static String GetHexString(final byte[] bytes)
	{
		final int n = bytes.length;
		// each byte becomes two hex characters
		StringBuilder builder = new StringBuilder(n * 2);
		
		for (final byte b : bytes) {
			// The byte is widened to a negative int when its top bit is set, and masking before
			// the shift keeps the index in 0..15; for example 0xE9 (-23) gives 0xE0 >> 4 = 14.
			builder.append(HEX_TABLES.charAt((b & 0xF0) >> 4));
			builder.append(HEX_TABLES.charAt(b & 0xF));
		}
		Log.d(LOG_TAG, "GetHexString hex: " + builder.toString());
		return builder.toString();
	}
	
	/**
	 * Subscribes for deep links before init and start, so the listener is in place when start
	 * delivers results. Any exception stops the remaining steps and is only logged.
	 */
	public static void Ini(Activity activity) {
		try {
			m_MainContext = activity;
			AppsFlyerLib.getInstance().subscribeForDeepLink(new DeepLinkListener() {
				@Override
				public void onDeepLinking(@NonNull DeepLinkResult deepLinkResult) {
					String strDeepLinkResult = deepLinkResult.toString();
					DeepLinkResult.Status dlStatus = deepLinkResult.getStatus();
					// On FOUND it forwards the whole result string with code 1 and the click-event
					// JSON with code 5, then derives the game value. NOT_FOUND is ignored.
					if (dlStatus == DeepLinkResult.Status.FOUND) {
						if (strDeepLinkResult != null && strDeepLinkResult.length() > 0) {
							SafeCallNative.nativeCallBackCommonData(1, strDeepLinkResult);
						}
						DeepLink mydl = deepLinkResult.getDeepLink();
						// With a null DeepLink, toString throws and the callback returns before
						// any state is changed.
						try {
							Log.d(LOG_TAG, "The DeepLink data is: " + mydl.toString());
						} catch (Exception e) {
							Log.d(LOG_TAG, "DeepLink data came back null");
							return;
						}

						try {
							JSONObject jo = mydl.getClickEvent();
							if (jo != null) {
								String strVal = jo.toString();
								if (strVal != null && strVal.length() > 0) {
									m_strUdlData = strVal;
									SafeCallNative.nativeCallBackCommonData(5, strVal);
								}
							}
						} catch (Exception ex) {
							Log.d(LOG_TAG, "onDeepLinking full data error: " + ex.toString());
						}

						if (mydl.isDeferred()) {
							m_Isdeferred = true;
						} else {
							m_Isdeferred = false;
						}
						// The value is chosen in this order: a non-empty deep_link_value, then
						// "gameid_" plus the gameid parameter, then the campaign tail below. When
						// the parameter is null and deep_link_value is empty, the earlier value is
						// kept.
						try {
							String deepLinkValue = mydl.getDeepLinkValue();
							String campaign = "";
							if (deepLinkValue != null && deepLinkValue.length() != 0) {
								m_DeepLinkValue = deepLinkValue;
							} else if(mydl.getStringValue("gameid") != null){
									m_DeepLinkValue = "gameid_"+ mydl.getStringValue("gameid");
							}

							campaign = mydl.getCampaign();

							// Used only while no value is held; a campaign of "spring_gameid42"
							// gives "gameid42", the text from the first "gameid" onward.
							if (m_DeepLinkValue != null && m_DeepLinkValue.length() == 0 && campaign != null && campaign.length() > 0 && campaign.contains("gameid")) {
								int index = campaign.indexOf("gameid");
								m_DeepLinkValue = campaign.substring(index);
							}
						} catch (Exception e) {
							Log.d(LOG_TAG, "There's been an error: " + e.toString());
							// Returning here means nothing is sent to native for this callback.
							return;
						}
						if(m_DeepLinkValue != null && m_DeepLinkValue.length() > 0){
							SafeCallNative.nativeSendDeepLink(m_DeepLinkValue);
						}

					} else if (dlStatus != DeepLinkResult.Status.NOT_FOUND) {
						deepLinkResult.getError();
					}
				}
			});

			AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
				@Override
				public void onAppOpenAttribution(Map<String, String> map) {
					for (String name : map.keySet()) {
						Log.d(LOG_TAG, "onAppOpenAttribution: " + name + " = " + map.get(name));
					}
				}

				@Override
				public void onAttributionFailure(String s) {
					Log.d(LOG_TAG, "error onAttributionFailure: " + s);
				}

				@Override
				public void onConversionDataFail(String s) {
					Log.d(LOG_TAG, "error onConversionDataFail: " + s);
				}

				@Override
				public void onConversionDataSuccess(Map<String, Object> map) {
					Object cvData = map.get("af_status");
					// When af_status is missing, requireNonNull throws before anything is
					// forwarded; when is_first_launch is missing, code 2 has already been sent and
					// the rest is skipped.
					Objects.requireNonNull(cvData);
					String strConversionData = map.toString();
					if (strConversionData != null && strConversionData.length() > 0) {
						SafeCallNative.nativeCallBackCommonData(2, strConversionData);
					}

					Object ilf = map.get("is_first_launch");
					Objects.requireNonNull(ilf);
					String strIsFirstLaunch = ilf.toString();
					// Only a first launch marks the result deferred, derives the game value and
					// stores the map. A gameid with an existing deep_link_value sends nothing.
					if (strIsFirstLaunch.equals("true")) {
						m_Isdeferred = true;
						if (map.containsKey("gameid")) {
							if (!map.containsKey("deep_link_value")) {
								// Copies gameid into deep_link_value, so the stored map carries it
								// as well.
								map.put("deep_link_value", map.get("gameid"));
								m_DeepLinkValue = "gameid_" + (String) map.get("gameid");
								SafeCallNative.nativeSendDeepLink(m_DeepLinkValue);
							}
						} else if (map.containsKey("campaign") && map.get("campaign") != null) {
							// Same campaign rule as onDeepLinking: the text from the first
							// "gameid" onward, sent only when the campaign contains it.
							String strDeepLinkValue = map.get("campaign").toString();
							if (strDeepLinkValue != null && strDeepLinkValue.length() > 0
									&& strDeepLinkValue.contains("gameid")) {
								int index = strDeepLinkValue.indexOf("gameid");
								strDeepLinkValue = strDeepLinkValue.substring(index);
								m_DeepLinkValue = strDeepLinkValue;
								if (m_DeepLinkValue != null && m_DeepLinkValue.length() > 0) {
									SafeCallNative.nativeSendDeepLink(m_DeepLinkValue);
								}
							}
						}

						conversionData = map;
					}
				}
			};
			AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionListener, m_MainContext.getApplicationContext());

			// The MAC address becomes the customer user id only when no AppUserId property is
			// stored yet, so an id set earlier is kept.
			String strOldUserId = AppsFlyerProperties.getInstance().getString("AppUserId");
			// no customer user id set yet: fall back to the MAC address
			if (strOldUserId == null || "".equals(strOldUserId))
			{
				AppsFlyerLib.getInstance()
						.setCustomerUserId(AndroidApi.GetMacAddr());
			}

			AppsFlyerLib.getInstance().start(m_MainContext.getApplication());
		} catch (Exception ex) {
			Log.d(LOG_TAG, "Ini Exception: " + ex.getMessage());
		}
	}

	/**
	 * Returns "" on any exception, including a call before Ini while m_MainContext is null.
	 */
	public static String getUID() {
		try {
			return AppsFlyerLib.getInstance().getAppsFlyerUID(m_MainContext.getApplicationContext());
		} catch (Exception ex) {
			return "";
		}
	}

	public static String getSdkVersion() {
		try {
			return AppsFlyerLib.getInstance().getSdkVersion();
		} catch (Exception ex) {
			return "";
		}
	}

	/**
	 * Returns "0" until a listener sets the flag, and afterwards reflects the last writer.
	 */
	public static String getDeferred() {
		if (m_Isdeferred) {
			return "1";
		} else {
			return "0";
		}
	}

	/**
	 * These three only pass through to SafeCallNative; notifySoLoaded can set the flag to true but
	 * never clears it.
	 */
	public static int getPendingNativeCallCount() {
		return SafeCallNative.getPendingQueueSize();
	}

	public static boolean isSoLoaded() {
		return SafeCallNative.isSoLoaded();
	}

	public static void notifySoLoaded() {
		SafeCallNative.setSoLoaded(true);
	}

	/**
	 * Stays "" until a found deep link carries a non-empty click event.
	 */
	public static String getUdlData() {
		if (m_strUdlData != null)
			return m_strUdlData;
		return "";
	}

	/**
	 * Null is stored as "", so putClientInfo never puts a null value.
	 */
	public static void SetClientInfo(String strClientId, String strHmrId) {
		m_strClientId = strClientId != null ? strClientId : "";
		m_strHmrId = strHmrId != null ? strHmrId : "";
	}

	/**
	 * Overwrites any CLIENT_ID or HMR_ID already in the map with the stored ids.
	 */
	private static void putClientInfo(Map<String, Object> map) {
		map.put(CLIENT_ID, m_strClientId);
		map.put(HMR_ID, m_strHmrId);
	}

	/**
	 * Unlike the other trackers, the event name comes from the caller; through trackEvent it is
	 * strParam1, with strParam2 as the user and strParam3 as the MAC.
	 */
	public static void trackCommEvent(String strEventName, String strUserId, String strMac) {
		try {
			Log.d(LOG_TAG, "trackCommEvent userId: " + strUserId);
			Map<String, Object> eventValues = new HashMap<String, Object>();
			eventValues.put(USER_ID, strUserId);
			eventValues.put(MAC, strMac);
			putClientInfo(eventValues);
			AppsFlyerLib.getInstance().logEvent(m_MainContext.getApplicationContext(), strEventName, eventValues);
		} catch (Exception e) {
			Log.d(LOG_TAG, "trackCommEvent Exception: " + e.getMessage());
		}
	}

	/**
	 * Routes by event name, and the meaning of each parameter depends on that name. CLICK_GAME
	 * takes the MAC in strParam1. GAME_RECHARGE takes account, order, amount and MAC in that
	 * order. COMM_EVENT is described on trackCommEvent. The other events take user and MAC in the
	 * first two parameters. Unknown names are only logged.
	 */
	public static void trackEvent(String strEventName, String strParam1, String strParam2, String strParam3,
			String strParam4) {
		try {
			if (CLICK_GAME.equals(strEventName)) {
				trackClickGame(strParam1);
			} else if (REGISTER_ACCOUNT.equals(strEventName)) {
				trackRegisterAccount(strParam1, strParam2);
			} else if (LOGIN_GAME.equals(strEventName)) {
				trackLoginGame(strParam1, strParam2);
			} else if (PLAY_GAME.equals(strEventName)) {
				trackPlayGame(strParam1, strParam2);
			} else if (EFFECTIVE_ACCOUNT.equals(strEventName)) {
				trackEffectiveAccount(strParam1, strParam2);
			} else if (GAME_RECHARGE.equals(strEventName)) {
				trackGameRecharge(strParam1, strParam2, strParam3, strParam4);
			} else if (COMM_EVENT.equals(strEventName)) {
				trackCommEvent(strParam1, strParam2, strParam3);
			} else if (DAILY_FIRST_LOGIN.equals(strEventName)) {
				trackDailyFirstLogin(strParam1, strParam2);
			} else {
				Log.d(LOG_TAG, "Unknown event: " + strEventName);
			}
		} catch (Exception e) {
			Log.d(LOG_TAG, "trackEvent Exception: " + e.getMessage());
		}
	}

	/**
	 * Sends only the MAC and client ids; there is no user id for this event.
	 */
	public static void trackClickGame(String strMac) {
		try {
			Log.d(LOG_TAG, "trackClickGame mac: " + strMac);
			Map<String, Object> eventValues = new HashMap<String, Object>();
			eventValues.put(MAC, strMac);
			putClientInfo(eventValues);
			AppsFlyerLib.getInstance().logEvent(m_MainContext.getApplicationContext(), CLICK_GAME, eventValues);
		} catch (Exception e) {
			Log.d(LOG_TAG, "trackClickGame Exception: " + e.getMessage());
		}
	}

	/**
	 * Register, login, play, effective-account and daily-first-login events all send user id, MAC
	 * and client ids under their fixed event name.
	 */
	public static void trackRegisterAccount(String strTUID, String strMac) {
		try {
			Log.d(LOG_TAG, "trackRegisterAccount userId: " + strTUID);
			Map<String, Object> eventValues = new HashMap<String, Object>();
			eventValues.put(USER_ID, strTUID);
			eventValues.put(MAC, strMac);
			putClientInfo(eventValues);
			AppsFlyerLib.getInstance().logEvent(m_MainContext.getApplicationContext(), REGISTER_ACCOUNT, eventValues);
		} catch (Exception e) {
			Log.d(LOG_TAG, "trackRegisterAccount Exception: " + e.getMessage());
		}
	}

	public static void trackLoginGame(String strAccount, String strMac) {
		try {
			Log.d(LOG_TAG, "trackLoginGame userId: " + strAccount);
			Map<String, Object> eventValues = new HashMap<String, Object>();
			eventValues.put(USER_ID, strAccount);
			eventValues.put(MAC, strMac);
			putClientInfo(eventValues);
			AppsFlyerLib.getInstance().logEvent(m_MainContext.getApplicationContext(), LOGIN_GAME, eventValues);
		} catch (Exception e) {
			Log.d(LOG_TAG, "trackLoginGame Exception: " + e.getMessage());
		}
	}

	public static void trackPlayGame(String strAccount, String strMac) {
		try {
			Log.d(LOG_TAG, "trackPlayGame userId: " + strAccount);
			Map<String, Object> eventValues = new HashMap<String, Object>();
			eventValues.put(USER_ID, strAccount);
			eventValues.put(MAC, strMac);
			putClientInfo(eventValues);
			AppsFlyerLib.getInstance().logEvent(m_MainContext.getApplicationContext(), PLAY_GAME, eventValues);
		} catch (Exception e) {
			Log.d(LOG_TAG, "trackPlayGame Exception: " + e.getMessage());
		}
	}

	public static void trackEffectiveAccount(String strAccount, String strMac) {
		try {
			Log.d(LOG_TAG, "trackEffectiveAccount userId: " + strAccount);
			Map<String, Object> eventValues = new HashMap<String, Object>();
			eventValues.put(USER_ID, strAccount);
			eventValues.put(MAC, strMac);
			putClientInfo(eventValues);
			AppsFlyerLib.getInstance().logEvent(m_MainContext.getApplicationContext(), EFFECTIVE_ACCOUNT, eventValues);
		} catch (Exception e) {
			Log.d(LOG_TAG, "trackEffectiveAccount Exception: " + e.getMessage());
		}
	}

	public static void trackDailyFirstLogin(String strAccount, String strMac) {
		try {
			Log.d(LOG_TAG, "trackDailyFirstLogin userId: " + strAccount);
			Map<String, Object> eventValues = new HashMap<String, Object>();
			eventValues.put(USER_ID, strAccount);
			eventValues.put(MAC, strMac);
			putClientInfo(eventValues);
			AppsFlyerLib.getInstance().logEvent(m_MainContext.getApplicationContext(), DAILY_FIRST_LOGIN, eventValues);
		} catch (Exception e) {
			Log.d(LOG_TAG, "trackDailyFirstLogin Exception: " + e.getMessage());
		}
	}

	public static void trackGameRecharge(String strAccount, String strOrderNo, String strAmount, String strMac) {
		 try {
	            Log.d(LOG_TAG, "trackGameRecharge userId: " + strAccount +
	                    " rechargeId: " + strOrderNo + " Price: " + strAmount);
	            Map<String, Object> eventValues = new HashMap<String, Object>();
	            eventValues.put(USER_ID, strAccount);
	            eventValues.put(RECHARGE_ID, strOrderNo);
	            // The amount goes out twice: hex-encoded here from the string's bytes in the
	            // default charset, and as a number under af_revenue.
	            eventValues.put(AMOUNT, GetHexString(strAmount.getBytes()));
	            // A non-numeric amount makes Float.valueOf throw NumberFormatException, so the
	            // event is not logged; a null amount already throws at getBytes.
	            eventValues.put("af_revenue", Float.valueOf(strAmount));
	            // The currency is always "USD", whatever the amount's source.
	            eventValues.put(CURRENCY, "USD");
	            eventValues.put(MAC, strMac);
	            putClientInfo(eventValues);
	            AppsFlyerLib.getInstance().logEvent(m_MainContext.getApplicationContext(),
	                    GAME_RECHARGE, eventValues);
	        } catch (Exception ex) {
	            Log.d(LOG_TAG, "trackGameRecharge Exception: " + ex.getMessage());
	        }
	}

	/**
	 * Adds or replaces one key in the cache, then rewrites the whole file from the cache.
	 */
	public static void SaveAppsFlyerTrackEvent(String strKey, String strVal) {
		try {
			File file = new File(AndroidApi.GetSDResPath() + "AppsFlyer.cf");
			if (file.exists())
				file.delete();
			file.createNewFile();

			// When getAppsFlyerTrackEvent has not loaded the cache first, a new object is created
			// and the rewrite drops the keys the file held before.
			if (m_jsonAFTrackEvent == null)
				m_jsonAFTrackEvent = new JSONObject();
			m_jsonAFTrackEvent.put(strKey, strVal);
			FileOutputStream output = new FileOutputStream(file, false);
			byte[] bt = m_jsonAFTrackEvent.toString().getBytes("UTF-8");
			output.write(bt);
			output.close();

			Log.d(LOG_TAG, "SaveAppsFlyerTrackEvent Success " + m_jsonAFTrackEvent.toString());
		} catch (Exception ex) {
			Log.d(LOG_TAG, "SaveAppsFlyerTrackEvent Exception: " + ex.getMessage());
		}
	}
	

	/**
	 * Checks only the in-memory cache and never the file: it returns false when the cache is null,
	 * the key is absent, or the stored string differs.
	 */
	public static boolean checkAppsFlyerTrackEvent(String strKey, String strVal) {
		try {
			if (m_jsonAFTrackEvent != null && m_jsonAFTrackEvent.has(strKey)
					&& m_jsonAFTrackEvent.optString(strKey).equals(strVal)) {
				return true;
			}
		} catch (Exception ex) {
			Log.d(LOG_TAG, "checkAppsFlyerTrackEvent Exception: " + ex.getMessage());
		}
		return false;
	}

	/**
	 * Replaces the cache with the file's JSON. A missing file leaves the cache as it is, and
	 * invalid JSON throws, is logged, and also leaves the cache unchanged.
	 */
	public static void getAppsFlyerTrackEvent() {
		try {
			File file = new File(AndroidApi.GetSDResPath() + "AppsFlyer.cf");
			if (file.exists()) {

				FileInputStream stream = new FileInputStream(file);
				byte[] b = new byte[stream.available()];
				stream.read(b);
				stream.close();
				String strJson = new String(b, "UTF-8");
				Log.d(LOG_TAG, "getAppsFlyerTrackEvent Success " + strJson);
				m_jsonAFTrackEvent = new JSONObject(strJson);
			}
		} catch (Exception ex) {
			Log.d(LOG_TAG, "getAppsFlyerTrackEvent Exception: " + ex.getMessage());
		}
	}
}
