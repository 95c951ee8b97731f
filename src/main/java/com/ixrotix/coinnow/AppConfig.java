/*
 * Holds the app's server endpoint URLs and the alarm repeat choices in one eagerly created
 * instance whose fields are never reassigned. The private constructor builds every URL once by
 * appending a fixed path to a single base string, and callers read the URLs through getters on
 * INSTANCE. The alarm settings are static arrays in which position ties each numeric interval to
 * its display label, with a default position into both. Nothing is assigned after class
 * initialization, so the getters need no synchronization.
 */
package com.ixrotix.coinnow;

/**
 * Server endpoint URLs and alarm interval settings.
 */
public final class AppConfig {

    /**
     * Created during class initialization, before the static arrays declared further down are
     * assigned, so the constructor must not read alarmIntervals or alarmIntervalLabels because
     * they would still be null at that point. BASE_URL is a compile-time constant and is inlined,
     * which is why the constructor can use it.
     */
    public static final AppConfig INSTANCE = new AppConfig();

    private static final String BASE_URL = "https://api.example/coin";

    public final String getAlarmListUrl() { // 알람 목록
        return alarmListUrl;
    }

    /**
     * Position shared by alarmIntervals and alarmIntervalLabels, so it must stay below their
     * common length of nine. With 4 the default is the fifth entry of each array: the interval
     * value 30 together with the label at the same position.
     */
    private static final int defaultIntervalIndex = 4;

    /**
     * Each URL field is assigned exactly once in the constructor; a new endpoint needs a field
     * here, an assignment in the constructor and a getter.
     */
    private final String alarmListUrl;
    private final String versionInfoUrl;
    private final String loginUrl;
    private final String priceListUrl;
    private final String registAlarmUrl;
    private final String removeAlarmUrl;
    private final String removeAlarmMultiUrl;
    private final String updateAlarmUrl;
    private final String updateAlarmStopYnUrl;
    private final String updateUserNameUrl;
    private final String parseApiUrl;
    private final String userInfoUrl;
    private final String exchangeListUrl;
    private final String coinListUrl;
    private final String marketListUrl;
    private final String premiumListUrl;
    private final String premiumNotiListUrl;
    private final String premiumNotiRegistUrl;
    private final String premiumNotiRemoveUrl;
    private final String premiumNotiStopYnUrl;
    private final String premiumExchangeListUrl;
    private final String voidedPurchaseCheckUrl;
    private final String marketCapUrl;
    private final String chatListUrl;
    private final String registChatUrl;
    private final String registChatImageUrl;
    private final String chatRefreshUrl;
    private final String chatPushYnUrl;
    private final String registBlockUserUrl;
    private final String deleteBlockUserUrl;
    private final String siseListUrl;


    /**
     * Returns the shared static array itself, not a copy, so a caller that writes into it changes
     * the values every other caller sees.
     */
    public final int[] getAlarmIntervals() { return alarmIntervals; }

    /**
     * Shares its array the same way as getAlarmIntervals; index it with the same position used
     * there, since entry i is the label for alarmIntervals[i].
     */
    public final String[] getAlarmIntervalLabels() { return alarmIntervalLabels; }

    public final int getDefaultIntervalIndex() { return defaultIntervalIndex; }

    /**
     * Parallel to alarmIntervalLabels: both hold nine entries and must be edited together so that
     * each position keeps its value and label matched. The first value, 0, pairs with the first
     * label.
     */
    private static final int[] alarmIntervals = {0, 1, 5, 10, 30, 60, 360, 720, 1440};
    private static final String[] alarmIntervalLabels = {
            "한번만 알림", "1분 간격으로 알림", "5분 간격으로 알림", "10분 간격으로 알림",
            "30분 간격으로 알림", "1시간 간격으로 알림", "6시간 간격으로 알림",
            "12시간 간격으로 알림", "1일 간격으로 알림"
    };

    /**
     * Builds every endpoint by concatenation onto BASE_URL, with paths under /api/api,
     * /api/premium, /api/chat or /api/sise. The prefix is set per URL here, not by the field name,
     * so premiumExchangeListUrl sits under /api/api. Assignment order has no effect, since no URL
     * is derived from another.
     */
    private AppConfig() {
        alarmListUrl = BASE_URL + "/api/api/alarmList.do";
        versionInfoUrl = BASE_URL + "/api/api/versionInfo.do";
        loginUrl = BASE_URL + "/api/api/login.do";
        priceListUrl = BASE_URL + "/api/api/priceList.do";
        removeAlarmUrl = BASE_URL + "/api/api/removeAlarm.do";
        removeAlarmMultiUrl = BASE_URL + "/api/api/removeAlarmMulti.do";
        registAlarmUrl = BASE_URL + "/api/api/registAlarm.do";
        updateAlarmUrl = BASE_URL + "/api/api/updateAlarm.do";
        userInfoUrl = BASE_URL + "/api/api/userInfo.do";
        updateUserNameUrl = BASE_URL + "/api/api/updateUserName.do";
        exchangeListUrl = BASE_URL + "/api/api/exchangeList.do";
        coinListUrl = BASE_URL + "/api/api/coinList.do";
        marketListUrl = BASE_URL + "/api/api/marketList.do";
        premiumListUrl = BASE_URL + "/api/premium/premiumList.do";

        premiumNotiListUrl = BASE_URL + "/api/premium/premiumNotiList.do";
        premiumNotiRegistUrl = BASE_URL + "/api/premium/premiumNotiRegist.do";
        premiumNotiRemoveUrl = BASE_URL + "/api/premium/premiumNotiRemove.do";
        premiumNotiStopYnUrl = BASE_URL + "/api/premium/premiumNotiStopYn.do";
        premiumExchangeListUrl = BASE_URL + "/api/api/premiumExchangeList.do";
        updateAlarmStopYnUrl = BASE_URL + "/api/api/updateAlarmStopYn.do";
        voidedPurchaseCheckUrl = BASE_URL + "/api/api/voidedPurchaseCheck.do";
        marketCapUrl = BASE_URL + "/api/api/marketCap.do";
        chatListUrl = BASE_URL + "/api/chat/chatList.do";
        registChatUrl = BASE_URL + "/api/chat/registChat.do";
        registChatImageUrl = BASE_URL + "/api/chat/registChatImage.do";
        chatRefreshUrl = BASE_URL + "/api/chat/chatRefresh.do";
        chatPushYnUrl = BASE_URL + "/api/chat/chatPushYn.do";
        registBlockUserUrl = BASE_URL + "/api/chat/registBlockUser.do";
        deleteBlockUserUrl = BASE_URL + "/api/chat/deleteBlockUser.do";
        siseListUrl = BASE_URL + "/api/sise/siseList.do";
        parseApiUrl = BASE_URL + "/api/api/parseApi.do";
    }


    /**
     * Each getter below only returns the URL prepared in the constructor; none builds or checks
     * anything at call time.
     */
    public final String getSiseListUrl() {
        return siseListUrl;
    }

    public final String getUpdateAlarmUrl() {
        return updateAlarmUrl;
    }

    public final String getUpdateAlarmStopYnUrl() {
        return updateAlarmStopYnUrl;
    }

    public final String getUpdateUserNameUrl() {
        return updateUserNameUrl;
    }

    public final String getUserInfoUrl() {
        return userInfoUrl;
    }

    public final String getVersionInfoUrl() {
        return versionInfoUrl;
    }

    public final String getVoidedPurchaseCheckUrl() {
        return voidedPurchaseCheckUrl;
    }

    public final String getChatListUrl() {
        return chatListUrl;
    }

    public final String getChatPushYnUrl() {
        return chatPushYnUrl;
    }

    public final String getChatRefreshUrl() {
        return chatRefreshUrl;
    }

    public final String getCoinListUrl() {
        return coinListUrl;
    }

    public final String getDeleteBlockUserUrl() {
        return deleteBlockUserUrl;
    }

    public final String getExchangeListUrl() {
        return exchangeListUrl;
    }

    public final String getLoginUrl() {
        return loginUrl;
    }

    public final String getMarketCapUrl() {
        return marketCapUrl;
    }

    public final String getMarketListUrl() {
        return marketListUrl;
    }

    public final String getParseApiUrl() {
        return parseApiUrl;
    }

    public final String getPremiumExchangeListUrl() {
        return premiumExchangeListUrl;
    }

    public final String getPremiumListUrl() {
        return premiumListUrl;
    }

    public final String getPremiumNotiListUrl() {
        return premiumNotiListUrl;
    }

    public final String getPremiumNotiRegistUrl() {
        return premiumNotiRegistUrl;
    }

    public final String getPremiumNotiRemoveUrl() {
        return premiumNotiRemoveUrl;
    }

    public final String getPremiumNotiStopYnUrl() {
        return premiumNotiStopYnUrl;
    }

    public final String getPriceListUrl() {
        return priceListUrl;
    }

    public final String getRegistAlarmUrl() {
        return registAlarmUrl;
    }

    public final String getRegistBlockUserUrl() {
        return registBlockUserUrl;
    }

    public final String getRegistChatUrl() {
        return registChatUrl;
    }

    public final String getRegistChatImageUrl() {
        return registChatImageUrl;
    }

    public final String getRemoveAlarmUrl() {
        return removeAlarmUrl;
    }

    public final String getRemoveAlarmMultiUrl() {
        return removeAlarmMultiUrl;
    }

}
