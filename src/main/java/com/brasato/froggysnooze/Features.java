package com.brasato.froggysnooze;

public class Features {
	
	
	private static final String hashKey = "kr/NMU+2FLlvZ0GvrG214g";
	
	/**
	 * Process-wide state set by BootStrap at launch; these defaults hold until then.
	 */
	private static boolean isLite = false;
	
	private static String market = "google";
	
	private static boolean isTest = false;
	
	/**
	 * Check if market is google
	 * @return
	 */
	protected static boolean isGoogleMarket() {
		// True for every market except androidpit, since getMarketUrl switches scheme only for
		// androidpit.
		return getMarketUrl().startsWith("market://");
	}
	
	/**
	 * Check if market is androidpit
	 * @return
	 */
	protected static boolean isAndroidPitMarket() {
		
		// Case-insensitive, so "AndroidPit" also matches.
		return market.equalsIgnoreCase("androidpit");
	}
	
	/**
	 * Set the market to use
	 * @param m
	 */
	public static void setMarket(String m) {
		
		market = m;
	}
    
	/**
	 * Check if backup and restore features are allowed
	 */
	public static boolean isBackupAllowed() {
		
		return true;
	}
	
	 
	/**
	  * Get the current apps Lite or Pro market url
	  * @return
	  */
	public static String getCurrentMarketUrl() {
			
		// Four results: the scheme follows the market, the package suffix follows lite mode.
		return isAndroidPitMarket()?
				   (isLite?
					  "appcenter://package/com.brasato.froggysnooze.lite":
					  "appcenter://package/com.brasato.froggysnooze.pro"):
				   isLite?
					  "market://details?id=com.brasato.froggysnooze.lite":
					  "market://details?id=com.brasato.froggysnooze.pro";	
	}
	
	/**
	  * Get headache market url
	  * @return
	  */
	public static String getHeadacheMarketUrl() {
			
		return isAndroidPitMarket()?
				  "appcenter://package/com.delayr.diary.lite":
				  "market://details?id=com.delayr.diary.lite";
	}
	
	/**
	  * Get sneeze market url
	  * @return
	  */
	public static String getSneezeMarketUrl() {
			
		return isAndroidPitMarket()?
				  "appcenter://package/com.brasato.sneeze.lite":
				  "market://details?id=com.brasato.sneeze.lite";
	}
	
	/**
	  * Get the diary market url
	  * @return
	  */
	public static String getSleepDiaryMarketUrl() {
			
		return isAndroidPitMarket()?
				  "appcenter://package/com.brasato.froggysnooze.pro":
				  "market://details?id=com.brasato.froggysnooze.pro";
	}
	
	/**
	  * Get the Memory Url
	  * @return
	  */
	public static String getMemoriesUrl() {
			
		// Always the Google Play form, even on androidpit.
		return "market://details?id=com.brasato.memories";
	}
	
	/**
	  * Get the stock-o-meter market url
	  * @return
	  */
	public static String getStockOMeterMarketUrl() {
			
		return isAndroidPitMarket()?
				 "appcenter://package/com.brasato.froggystocks.lite":
				 "market://details?id=com.brasato.froggystocks";
	}

	
	protected static String getHashKey() {
		
		return hashKey;
	}
	
	public static String getMarketUrl() {
		
		// Always the pro package, whatever the lite mode.
		String url = "market://details?id=com.brasato.froggysnooze.pro";
		if(isAndroidPitMarket()){
			url = "appcenter://package/com.brasato.froggysnooze.pro";
		}
		
		return url;
	}
	
	public static boolean isLite() {
		return isLite;
	}

	public static void setLite(boolean b) {
		isLite = b;
	}

	public static boolean isTest() {
		return isTest;
	}
	
	public static void setTest(boolean t) {
		isTest = t;
	}
}
