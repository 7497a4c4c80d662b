/*
 * Holds the app's shared constants: web-service method names, full download and detail URLs,
 * integer result codes that one part of the app reports and another reads, and the URL patterns
 * used to recognise site links. MainDomain, BASEURL and APIURL are the only mutable settings, and
 * setMainDomain rebuilds the other two from the domain. The nested RegExpForUrl and
 * RegExpForParameter classes pair up by name, one pattern to recognise a link shape and one to
 * pull its path segment out. getRegExplist combines each pair with a type code into a RegExpModel
 * list, built once on first call and then shared.
 */
package com.miremex.library;

import com.miremex.library.model.RegExpModel;

import java.util.ArrayList;

public class StaticDataUtil {
    /**
     * UPDATAURL and MBIYABIURL are complete URLs with scheme and host, while the other URL-named
     * constants hold only service method names and depend on a base such as BASEURL to become
     * usable.
     */
    public static final String UPDATAURL = "http://download.dealsite.example/android/updata.txt";
    /**
     * These names carry no slash, because BASEURL already ends in one; appending LOGINURL to the
     * default base would give the base followed directly by Login.
     */
    public static final String GETINFOLISTURL = "GetInfoListWithHomeshowAndIstop";
    public static final String PROMOTIONWITHMALLURLURL = "GetPromotionsListWithInfoNationForAndroid";
    public static final String PROMOTIONURL = "GetPromotionsList";
    public static final String INFOREVIEWLISTURL = "GetInfoReview";
    public static final String POSTINFOURL = "PostInfoInsert";
    public static final String POSTINFOURLWITHDEVICENAME = "PostInfoInsertWithDeviceName";
    public static final String POSTREVIEWURL = "ReviewInfoInsert";
    public static final String USERREVIEWURL = "GetUserReview";
    public static final String USERREVIEWURL_English = "GetUserReview_English";
    public static final String GETCOLLECTLISTURL = "GetCollectInfo";
    public static final String GETCOLLECTLISTURL_English = "GetCollectInfo_English";
    public static final String LOGINURL = "Login";
    public static final String REGISTERURL = "Register";
    public static final String CHECKINURL = "CheckIn";
    public static final String GETQUANLISTURL = "GetGiftListQuery";
    public static final String MESSAGEURL = "GetMessageList";
    public static final String SETCOLLECTURL = "SetCollectInfo";
    public static final String ResetPassWordURL = "ResetPassWord";
    public static final String GetInfoListEnglish= "GetInfoListEnglish";
    public static final String GetInfoDetailEnglish= "GetInfoDetailEnglish";
    public static final String OAuthLoginURL= "OAuthLogin";

    public static final String GetInfoDetail= "GetInfoDetail";

    /**
     * Lazy quantifiers keep the match short: an opening tag containing "script" up to its first
     * ">", the least text possible, then a later tag containing a slash and "script", so the
     * script element and its body are matched together.
     */
    public static final String JavaScriptRegExp = "<[\\s\\S]*?script[\\s\\S]*?[^>]*>[\\s\\S]*?<[\\s\\S]*/[\\s\\S]*?[^>]*script[\\s\\S]*?>";
    public static final String MBIYABIURL = "http://mobile.dealsite.example/detail/";

    public static final String QQ = "QQ";
    public static final String SINAWEIBO = "SINAWEIBO";
    /**
     * User-facing message text; ALREADYLOADINGALL below is another, and both are kept as written.
     */
    public static final String WANGLUOBUGEILI = "貌似网络不给力";



    /**
     * Channel ids run 0 to 3; they share their numbers with other int groups here, such as
     * MenuType and DetailRequestCode, so a value means something only next to the group it came
     * from.
     */
    public static class ChanelID{
        public static final int Rec=0;
        public static final int Hai=1;
        public static final int Dis=2;
        public static final int Quan=3;
    }


    /**
     * Request codes 0 to 3 name the screen a detail view was opened from; fromMainActivity further
     * down is a separate constant with the value 2000, not this FromMainActivity.
     */
    public static class DetailRequestCode{
        public static final int FromMainActivity=0;
        public static final int FromSearchActivity=1;
        public static final int FromUserCollectActivity=2;
        public static final int FromUserMessageAndReviewActivity=3;
    }
    /**
     * CANNOTBENULL takes 32, the gap between the review codes 30–31 and the info-detail codes
     * 33–34.
     */
    public static final int CANNOTBENULL=32;

    public static final int CHECKAPIINFOSUCCESS = 83;
    public static final int CHECKAPIINFOFAILED = 84;


    public static final String SEARCHCOUNTURL = "GetSearchCount";
    public static final String GetUserReceiveReviewURL = "GetUserReceiveReview";
    public static final String GetMenuListQueryURL = "GetMenuListQuery";
    public static final String GetMenuListQueryForChildAppURL = "GetMenuListQueryForChildApp";
    public static final String GetUserExChangeListQueryURL = "GetUserExChangeListQuery";
    public static final String GetUserExchangeApplyURL = "UserExchangeApply";
    public static final String UserUpdateURL = "UserUpdate";
    public static final String GetPushTagListQueryURL = "GetPushTagListQuery";



    /**
     * Menu types run 0 to 5, with MenuType_Null as 0; getRegExplist stores these as the type of
     * each URL pattern, and uses MenuType_Null for the bare site root, which has no category, tag,
     * brand or mall segment.
     */
    public static final int MenuType_Cat =1;
    public static final int MenuType_Bright =2;
    public static final int MenuType_Mall =3;
    public static final int MenuType_InfoNation =4;
    public static final int MenuType_Tag =5;
    public static final int MenuType_Null =0;

    public static final String GETGIFTDETAILURL = "GetGiftDetail";
    public static final String GETCOUPONMALLLISTQUERYURL = "GetCouponMallListQuery";


    public static final String ReviewInfoInsertWithReplyURL = "ReviewInfoInsertWithReply";

    public static final String ALREADYLOADINGALL="全部信息已加载完";


    /**
     * Static fields initialise in textual order, so MainDomain must stay above BASEURL and APIURL;
     * if it were moved below them, both URLs would be built with "null" in place of the domain.
     */
    public static String MainDomain = "api.dealsite.example";
    /**
     * Not final, so code that copied this value earlier keeps the old base after setMainDomain or
     * setBASEURL changes it.
     */
    public static String BASEURL = "http://" + MainDomain + "/WebService.asmx/";
    public static String APIURL = "http://" + MainDomain + "/api_info.txt";


    public static final int fromMainActivity=2000;


    /**
     * The integer status codes in this class never share a value: each group fills its own small
     * range, 1 to 88 apart from the gaps, with ONREFRESH at 100 and PROMOTIONDATAFROMCACHE at 700.
     * A receiver comparing against them can therefore tell any two apart, and a new code must not
     * reuse a taken number.
     */
    public static final int REFRESHSUCCESS=70;
    public static final int REFRESHTIMEOUT=71;
    public static final int REFRESHNULL=72;

    public static final int LOADMORESUCCESS=73;
    public static final int LOADMORETIMEOUT=74;
    public static final int LOADMORENULL=75;


    public static final int OAUTHLOGINSUCCESS=76;
    public static final int OAUTHLOGINFAILD=77;


    public static final int USERUPDATESUCCESS=78;
    public static final int USERUPDATEFAILD=79;
    public static final int USERUPDATETIMEOUT=80;
    public static final int USERUPDATENICKNAMEEXIST=81;
    public static final int USERUPDATEEMAILEXIST=82;


    /**
     * Within this pair and the next, FAILED takes the lower number, 85 and 87, and SUCCESS the
     * higher, 86 and 88.
     */
    public static final int GetMenuListQuerySUCCESS=86;
    public static final int GetMenuListQueryFAILED=85;

    public static final int GetPushTagListQuerySUCCESS=88;
    public static final int GetPushTagListQueryFAILED=87;



    /**
     * CHECKINSUCCESS is 16 and CHECKINFAILED 17, so the declaration order here does not follow the
     * numbers.
     */
    public static final int CHECKINFAILED = 17;
    public static final int CHECKINSUCCESS = 16;
    public static final int CHECKINTIMEOUT = 18;
    public static final int CHECKINALREADY = 19;

    public static final int LOADMOREUSEREXCHANGESUCCESS=58;
    public static final int LOADMOREUSEREXCHANGETIMEOUT=59;
    public static final int LOADMOREUSEREXCHANGENULL=60;

    public static final int COLLECTLISTSUCCESS=37;
    public static final int COLLECTLISTTIMEOUT=38;


    public static final int VOTESUCCESS=21;
    public static final int VOTEFAIL=22;
    public static final int VOTEARLEADY=23;
    public static final String VOTEURL = "Vote";


    public static final int COLLECTLISTREFRESHTIMEOUT=24;
    public static final int COLLECTLISTLOADMORETIMEOUT=25;
    public static final int COLLECTLISTNOMORE=26;


    public static final int SETCOLLECTSUCCESS=27;
    public static final int SETCOLLECTALREADY=28;
    public static final int SETCOLLECTTIMEOUT=29;


    public static final int POSTREVIEWTIMEOUT=30;
    public static final int POSTREVIEWSUCCESS=31;

    public static final int INFODETAILSUCCESS=33;
    public static final int INFODETAILTIMEOUT=34;

    public static final int REGISTERSUCCESS=35;
    public static final int REGISTERFAILED=36;

    public static final int POSTINFOSUCCESS=39;
    public static final int POSTINFOTIMEOUT=40;
    public static final int POSTINFOFAILED=41;

    public static final int REFRESHQUANLISTSUCCESS=42;
    public static final int REFRESHQUANLISTTIMEOUT=43;
    public static final int REFRESHQUANLISTNULL=44;

    public static final int LOADMOREQUANLISTSUCCESS=45;
    public static final int LOADMOREQUANLISTTIMEOUT=46;
    public static final int LOADMOREQUANLISTNULL=47;

    public static final int GETCOUPONMALLLISTSUCCESS=48;
    public static final int GETCOUPONMALLLISTTIMEOUT=49;
    public static final int GETCOUPONMALLLISTNULL=50;

    public static final int GETGIFTDETAILSUCCESS=51;
    public static final int GETGIFTDETAILTIMEOUT=52;

    public static final int GETQUANSUCCESS=53;
    public static final int GETQUANTIMEOUT=54;

    public static final int REFRESHUSEREXCHANGESUCCESS=55;
    public static final int REFRESHUSEREXCHANGETIMEOUT=56;
    public static final int REFRESHUSEREXCHANGENULL=57;


    public static final int RESETPASSWORDEMAILSENDSUCCESS=61;
    public static final int RESETPASSWORDEMAILSENDFAILD=62;
    public static final int RESETPASSWORDEMAILSENDTIMEOUT=63;



    public static final int REFRESHINFOREVIEWLISTSUCCESS=64;
    public static final int REFRESHINFOREVIEWLISTTIMEOUT=65;
    public static final int REFRESHINFOREVIEWLISTNULL=66;


    public static final int LOADMOREINFOREVIEWLISTSUCCESS=67;
    public static final int LOADMOREINFOREVIEWLISTTIMEOUT=68;
    public static final int LOADMOREINFOREVIEWLISTNULL=69;




    /**
     * PROMOTIONDATAFROMCACHE is 700, well away from OK at 6 and FAILED at 7, so data served from
     * cache is a third outcome, not a variant of either.
     */
    public static final int PROMOTIONDATAOK=6;
    public static final int PROMOTIONDATAFAILED=7;
    public static final int PROMOTIONDATAFROMCACHE=700;

    /**
     * Paging states: REFRESHNOMORE 1, ONLOADMORE 2, LOADNOMORE 5 and ONREFRESH 100, none of which
     * matches another code in this class.
     */
    public static final int LOADNOMORE=5;
    public static final int REFRESHNOMORE=1;
    public static final int ONLOADMORE=2;
    public static final int ONREFRESH=100;

    public static final int LOGINSUCCESS=13;
    public static final int LOGINFAILED=14;
    public static final int LOGINTIMEOUT=15;

    public static final int TOPINFODATAOK=8;
    public static final int TOPINFODATANULL=9;

    public static final int STARTINIT=10;

    /**
     * The getters read the current static value each time, so callers always see the latest
     * setMainDomain or setBASEURL result.
     */
    public static String getBASEURL() {
        return BASEURL;
    }

    public static void setBASEURL(String baseURL) {
        BASEURL = baseURL;
    }


    public static String getMainDomain() {
        return MainDomain;
    }

    // Changing the domain rebuilds the service and API info URLs
    public static void setMainDomain(String mainDomain) {
        MainDomain = mainDomain;
        StaticDataUtil.setBASEURL("http://" + MainDomain  + "/WebService.asmx/");
        StaticDataUtil.setAPIURL ("http://" + MainDomain  + "/api_info.txt");
    }

    public static String getAPIURL() {
        return APIURL;
    }

    /**
     * Sets APIURL alone without touching MainDomain, so getMainDomain can then disagree with the
     * host in APIURL.
     */
    public static void setAPIURL( String mApiURL) {
        APIURL = mApiURL;
    }


    /**
     * Whole-link patterns, one per link shape and per host, with Rec for the www host and Hai for
     * the abroad host. The optional "(/)?" group lets a trailing slash match or not.
     */
    public static class RegExpForUrl{
        public static final String RecRegExp_1="http://www.dealsite.example(/)?$";
        public static final String HaiRegExp_1="http://abroad.dealsite.example(/)?$";


        public static final String RecWithTagRegExp_2="http://www.dealsite.example/tag/([^/]+)(/)?";
        public static final String HaiWithTagRegExp_2="http://abroad.dealsite.example/tag/([^/]+)(/)?";

        /**
         * The page variants capture two groups: for a tag link ending in /tag/phone/page3/, group
         * 1 is "phone", group 2 is "3" and group 3 is the trailing "/".
         */
        public static final String RecWithTagAndPageRegExp_3="http://www.dealsite.example/tag/([^/]+)/page(\\d+)(/)?";
        public static final String HaiWithTagAndPageRegExp_3 ="http://abroad.dealsite.example/tag/([^/]+)/page(\\d+)(/)?";

        public static final String RecWithBrightRegExp_4="http://www.dealsite.example/bright/([^/]+)(/)?";
        public static final String HaiWithBrightRegExp_4="http://abroad.dealsite.example/bright/([^/]+)(/)?";

        public static final String RecWithBrightAndPageRegExp_5="http://www.dealsite.example/bright/([^/]+)/page(\\d+)(/)?";
        public static final String HaiWithBrightAndPageRegExp_5="http://abroad.dealsite.example/bright/([^/]+)/page(\\d+)(/)?";

        public static final String RecWithMallRegExp_6="http://www.dealsite.example/mall/([^/]+)(/)?";
        public static final String HaiWithMallRegExp_6="http://abroad.dealsite.example/mall/([^/]+)(/)?";

        public static final String RecWithMallAndPageRegExp_7="http://www.dealsite.example/mall/([^/]+)/page(\\d+)(/)?";
        public static final String HaiWithMallAndPageRegExp_7="http://abroad.dealsite.example/mall/([^/]+)/page(\\d+)(/)?";

        /**
         * Detail links accept only digits after /youhui/, so a non-numeric id does not match this
         * pattern.
         */
        public static final String RecDetailRegExp_8="http://www.dealsite.example/youhui/(\\d+)(/)?";
        public static final String HaiDetailRegExp_8="http://abroad.dealsite.example/youhui/(\\d+)(/)?";

        public static final String RecAboutRegExp_9="http://www.dealsite.example/about(/)?";
        public static final String HaiAboutRegExp_9="http://abroad.dealsite.example/about(/)?";

        public static final String RecContactRegExp_10="http://www.dealsite.example/contact_us(/)?";
        public static final String HaiContactRegExp_10="http://abroad.dealsite.example/contact_us(/)?";

        /**
         * The catch-all category shape takes any single path segment, so a bare /tag/x link
         * without a page also fits the longer tag, bright and mall shapes above it, which is why
         * the list puts these entries last.
         */
        public static final String RecWithCatUrlRegExp_11="http://www.dealsite.example/([^/]+)(/)?";
        public static final String HaiWithCatUrlRegExp_11="http://abroad.dealsite.example/([^/]+)(/)?";

        public static final String RecWithCatUrlAndPageRegExp_12="http://www.dealsite.example/([^/]+)/page(\\d+)(/)?";
        public static final String HaiWithCatUrlAndPageRegExp_12="http://abroad.dealsite.example/([^/]+)/page(\\d+)(/)?";


    }

    /**
     * Extractors use a lookbehind on the link prefix, so the match is only the segment after it:
     * applied to a link ending in /mall/abc/page2, "[^/]+" stops at the next slash and yields
     * "abc".
     */
    public static class RegExpForParameter{
        public static final String RecWithTagRegExp_2="(?<=(http://www.dealsite.example/tag/))([^/]+)";
        public static final String HaiWithTagRegExp_2="(?<=(http://abroad.dealsite.example/tag/))([^/]+)";
        /**
         * Page variants use the same extractor as their non-page forms, since only the segment
         * before /page is pulled out; the page number is left to the whole-link pattern's second
         * group.
         */
        public static final String RecWithTagAndPageRegExp_3="(?<=(http://www.dealsite.example/tag/))([^/]+)";
        public static final String HaiWithTagAndPageRegExp_3 ="(?<=(http://abroad.dealsite.example/tag/))([^/]+)";
        public static final String RecWithBrightRegExp_4="(?<=(http://www.dealsite.example/bright/))([^/]+)";
        public static final String HaiWithBrightRegExp_4="(?<=(http://abroad.dealsite.example/bright/))([^/]+)";
        public static final String RecWithBrightAndPageRegExp_5="(?<=(http://www.dealsite.example/bright/))([^/]+)";
        public static final String HaiWithBrightAndPageRegExp_5="(?<=(http://abroad.dealsite.example/bright/))([^/]+)";
        public static final String RecWithMallRegExp_6="(?<=(http://www.dealsite.example/mall/))([^/]+)";
        public static final String HaiWithMallRegExp_6="(?<=(http://abroad.dealsite.example/mall/))([^/]+)";
        public static final String RecWithMallAndPageRegExp_7="(?<=(http://www.dealsite.example/mall/))([^/]+)";
        public static final String HaiWithMallAndPageRegExp_7="(?<=(http://abroad.dealsite.example/mall/))([^/]+)";
        public static final String RecDetailRegExp_8="(?<=(http://www.dealsite.example/youhui/))([^/]+)";
        public static final String HaiDetailRegExp_8="(?<=(http://abroad.dealsite.example/youhui/))([^/]+)";
        /**
         * The about and contact entries are copies of the whole-link patterns with no lookbehind,
         * so a match returns the full link rather than a segment.
         */
        public static final String RecAboutRegExp_9="http://www.dealsite.example/about(/)?";
        public static final String HaiAboutRegExp_9="http://abroad.dealsite.example/about(/)?";
        public static final String RecContactRegExp_10="http://www.dealsite.example/contact_us(/)?";
        public static final String HaiContactRegExp_10="http://abroad.dealsite.example/contact_us(/)?";
        public static final String RecWithCatUrlRegExp_11="(?<=(http://www.dealsite.example/))([^/]+)";
        public static final String HaiWithCatUrlRegExp_11="(?<=(http://abroad.dealsite.example/))([^/]+)";
        public static final String RecWithCatUrlAndPageRegExp_12="(?<=(http://www.dealsite.example/))([^/]+)";
        public static final String HaiWithCatUrlAndPageRegExp_12="(?<=(http://abroad.dealsite.example/))([^/]+)";


    }


    /**
     * Result codes split into view types 0 to 6 and detail views 100 to 103; the 100 block keeps
     * detail codes clear of the MenuType values 0 to 5 when both appear as an entry type.
     */
    public static class RegExpResultCode{

        public static final int MallView = 0;
        public static final int RecView = 2;
        public static final int RecWithTag = 3;
        public static final int RecWithMall = 4;
        public static final int RecWithCatUrl = 5;
        public static final int RecWithBright = 6;

        public static final int RecDetailView = 100;
        public static final int HaiDetailView = 101;
        public static final int DisDetailView = 102;
        public static final int QuanDetailView = 103;
    }



    /**
     * Public and null until the first getRegExplist call; after that it holds the one shared list.
     */
    public static ArrayList<RegExpModel> regExpForUrllist=null;
    public static ArrayList<RegExpModel> getRegExplist(){
        // The list is built only while the field is null, so later calls return the same list and
        // any change a caller makes to it is seen by every other caller.
        if(null==regExpForUrllist){
            regExpForUrllist=new ArrayList<RegExpModel>();
            // The site-root entry is the only one typed MenuType_Null, as its pattern has no
            // capture group to extract.
            regExpForUrllist.add(new RegExpModel(StaticDataUtil.MenuType_Null,
                    RegExpForUrl.RecRegExp_1,
                    ""));


            regExpForUrllist.add(new RegExpModel(StaticDataUtil.MenuType_Tag,
                    RegExpForUrl.RecWithTagRegExp_2,
                    RegExpForParameter.RecWithTagRegExp_2));

            // Each paged entry reuses the non-paged extractor, so a tag link with or without
            // /pageN yields the same tag segment.
            regExpForUrllist.add(new RegExpModel(StaticDataUtil.MenuType_Tag,
                    RegExpForUrl.RecWithTagAndPageRegExp_3,
                    RegExpForParameter.RecWithTagRegExp_2));


            regExpForUrllist.add(new RegExpModel(StaticDataUtil.MenuType_Bright,
                    RegExpForUrl.RecWithBrightRegExp_4,
                    RegExpForParameter.RecWithBrightRegExp_4));

            regExpForUrllist.add(new RegExpModel(StaticDataUtil.MenuType_Bright,
                    RegExpForUrl.RecWithBrightAndPageRegExp_5,
                    RegExpForParameter.RecWithBrightRegExp_4));


            regExpForUrllist.add(new RegExpModel(StaticDataUtil.MenuType_Mall,
                    RegExpForUrl.RecWithMallRegExp_6,
                    RegExpForParameter.RecWithMallRegExp_6));

            regExpForUrllist.add(new RegExpModel(StaticDataUtil.MenuType_Mall,
                    RegExpForUrl.RecWithMallAndPageRegExp_7,
                    RegExpForParameter.RecWithMallRegExp_6));

            // The detail entry is typed with RegExpResultCode.RecDetailView (100), not a MenuType,
            // so code that reads the entry type must handle both ranges.
            regExpForUrllist.add(new RegExpModel(RegExpResultCode.RecDetailView,
                    RegExpForUrl.RecDetailRegExp_8,
                    RegExpForParameter.RecDetailRegExp_8));

            // Only www-host entries are added; the abroad-host patterns and the about and contact
            // patterns are declared but not put in this list. Category entries come last, after
            // every more specific shape.
            regExpForUrllist.add(new RegExpModel(StaticDataUtil.MenuType_Cat,
                    RegExpForUrl.RecWithCatUrlRegExp_11,
                    RegExpForParameter.RecWithCatUrlRegExp_11));
            regExpForUrllist.add(new RegExpModel(StaticDataUtil.MenuType_Cat,
                    RegExpForUrl.RecWithCatUrlAndPageRegExp_12,
                    RegExpForParameter.RecWithCatUrlRegExp_11));

        }


        // Returns the cached list itself, not a copy.
        return regExpForUrllist;
    }

}
