/*
 * Holds hard-coded map data for places as static lists: integer ids, Persian titles and Google
 * Maps coordinates, plus a second set of titles, descriptions and coordinates. Nothing here
 * computes or checks anything. The lists in each group have matching lengths, so one shared index
 * picks one entry from each. Adding or removing an item in only one list shifts every later
 * pairing. The main group has 52 ids, 52 titles and 52 coordinates, while the N, K and S groups
 * pair ids with titles only. Every list is a public static mutable ArrayList, so any change made
 * at run time is seen by all code that reads it.
 */
package ir.gardetra.atabataliat.gmapsapp;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * Carries no instance state; all data lives in static fields that are filled once, when the class
 * is initialized.
 */
public class MakeensMarker {

    //for referanse and title and id

    public static ArrayList<Integer> markerIds = new ArrayList<Integer>() {{
        add(43);
        add(53);
        add(54);
        add(55);
        add(56);
        add(57);
        add(58);
        add(59);
        add(60);
        add(61);
        add(62);
        add(63);
        add(65);
        add(66);
        add(67);
        add(97);
        add(109);
        add(106);
        add(104);
        add(94);
        add(85);
        add(86);
        add(88);
        add(89);
        add(90);
        add(91);
        add(92);
        add(157);
        add(162);
        add(163);
        add(164);
        add(169);
        add(172);
        add(173);
        add(174);
        add(175);
        add(176);
        add(177);
        add(178);
        add(209);
        add(210);
        add(213);
        add(214);
        add(215);
        add(236);
        add(238);
        add(240);
        add(253);
        add(255);
        add(256);
        add(257);
        add(258);
    }};

    /**
     * Eight ids that pair by position with the eight entries of markerTitlesN. This group has no
     * coordinate list in this class.
     */
    public static ArrayList<Integer> markerIdsN = new ArrayList<Integer>() {{
        add(44);
        add(45);
        add(46);
        add(47);
        add(48);
        add(49);
        add(50);
        add(51);
    }};

    /**
     * Four ids that pair by position with the four titles in markerTitlesK. Like the N and S
     * groups, it has no coordinates here.
     */
    public static ArrayList<Integer> markerIdsK = new ArrayList<Integer>() {{
        add(167);
        add(168);
        add(170);
        add(171);
    }};

    /**
     * Eight ids that pair by position with the eight titles in markerTitlesS.
     */
    public static ArrayList<Integer> markerIdsS = new ArrayList<Integer>() {{
        add(237);
        add(242);
        add(243);
        add(244);
        add(245);
        add(246);
        add(249);
        add(250);
    }};

    /**
     * The 52 titles follow the order of markerIds, so reordering one list without the other gives
     * ids the wrong titles.
     */
    public static ArrayList<String> markerTitles = new ArrayList<String>(){{
        add("اماکن موجود در استان مقدس اميرالمومنين(ع)");
        add("بيت امام خمينی ره");
        add("صافی صفا يمانی");
        add( "مرقد آيت لله قاضی");
        add( "مرقد صاحب جواهر");
        add( "مرقد کاشف الغضاء");
        add( "مرقد کميل بن زياد نخعی");
        add( "مسجد حنانه");
        add( "مسجد شيخ طوسی");
        add( "مسجد هندی و مرقد آيت لله حکيم");
        add( "مقام امام زين العابدين");
        add( "مقام صاحب الزمان عج");
        add("هود و صالح عليهم اسلام");
        add("وادی السلام");
        add("کتابخانه امير المونين و مرقد علامه امينی");
        add("خانه امير المومنين (ع)");
        add("مرقد ميثم تمار");
        add("مسجد زيد");
        add("مسجد سهله");
        add("مسجد کوفه");
        add("دارالعماره");
        add("محراب های مسجد کوفه");
        add("مرقد مختار");
        add("مسلم بن عقيل");
        add("مقام سفینه نوح (ع)");
        add("مقام يونس (ع)");
        add("هانی ين عروه");
        add("اماکن موجود در کربلا");
        add("باب السدره");
        add("تل زينبيه");
        add("خيمه گاه");
        add("مرقد حر بن يزيد رياحی");
        add("مرقد طفلان مسلم");
        add("مقام امام صادق(ع)");
        add("مقام حضرت علی اصغر(ع)");
        add("مقام حضرت علی اکبر(ع)");
        add("مقام دست راست حضرت عباس(ع)");
        add("مقام دست چپ حضرت عباس(ع)");
        add("مقام صاحب الزمان عج");
        add("حذيفه بن اليمان");
        add("زيارت مرحوم کلينی");
        add("سيد ادريس");
        add("مرقد سلمان فارسی");
        add("مسجد براثا و امام حضرت علی(ع)");
        add("بزرگان مدفون در سامرا");
        add("ابراهيم بن مالک اشتر");
        add("امام زاده سيد محمد");
        add("متوکليه");
        add("جامع ابی دلف");
        add("مسجد جامع سامرا");
        add("مناره ملويه");
        add("سرداب");
    }};

    public static ArrayList<String> markerTitlesN = new ArrayList<String>(){{
        add("ايوان العلما");
        add("تکيه بکتاشيه");
        add("حسينيه صحن شريف");
        add( "مدرسه علوم دينی");
        add( "مسجد الخضراء");
        add( "مسجد الرأس");
        add( "مسجد عمران بن شاهين");
        add( "مقام امام صادق");
    }};

    public static ArrayList<String> markerTitlesK = new ArrayList<String>(){{
        add( "قتلگاه");
        add( "مرقد حبيب بن مظاهر");
        add( "مرقد سيد ابراهيم مجاب");
        add( "مرقد شهدای کربلا");
    }};

    public static ArrayList<String> markerTitlesS = new ArrayList<String>(){{
        add("آيت لله همدانی");
        add("حاج ميرزا محمد حسين شيرازی");
        add( "حکيمه خانون");
        add( "زرقانی شيرازی");
        add( "سيد حسن کليد دار");
        add( "سيد محمد شريف");
        add( "نرجس خاتون");
        add( "نوری ايلکايی");
    }};

    /**
     * Each LatLng takes latitude first, then longitude. All values here lie between about 31 and
     * 35 degrees north and 43 and 45 degrees east, well inside the ranges LatLng accepts. The
     * blank lines only split the points into runs and do not change indices. The first run of 15
     * covers indices 0 to 14, so the first point after the blank line is index 15 and pairs with
     * id 97.
     */
    public static ArrayList<LatLng> markerLatlngs = new ArrayList<LatLng>(){{
        add(new LatLng(31.995838, 44.314657));
        add(new LatLng(31.993223, 44.314403));
        add(new LatLng(31.995084, 44.309544));
        add(new LatLng(32.001091, 44.313786));
        add(new LatLng(31.996932, 44.312898));
        add(new LatLng(31.997027, 44.312636));
        add(new LatLng(32.006710, 44.338859));
        add(new LatLng(32.004963, 44.334418));
        add(new LatLng(31.997188, 44.314483));
        add(new LatLng(31.994599, 44.314741));
        add(new LatLng(31.995639, 44.309383));
        add(new LatLng(32.001932, 44.312543));
        add(new LatLng(32.000161, 44.316335));
        add(new LatLng(32.019101, 44.300001));
        add(new LatLng(31.993759, 44.313717));

        add(new LatLng(32.028038, 44.399512));
        add(new LatLng(32.026470, 44.394894));
        add(new LatLng(32.038062, 44.379032));
        add(new LatLng(32.038938, 44.379646));
        add(new LatLng(32.029152, 44.400550));
        add(new LatLng(32.028053, 44.400649));
        add(new LatLng(32.028790, 44.400057));
        add(new LatLng(32.028545, 44.401041));
        add(new LatLng(32.028911, 44.401459));
        add(new LatLng(32.029230, 44.400537));
        add(new LatLng(32.040317, 44.405880));
        add(new LatLng(32.029346, 44.401320));

        // These four points are indices 27 to 30 and pair with ids 157, 162, 163 and 164.
        add(new LatLng(32.616300, 44.032217));
        add(new LatLng(32.616901, 44.032174));
        add(new LatLng(32.615939, 44.031235));
        add(new LatLng(32.614530, 44.030414));

        add(new LatLng(32.651344, 43.985239));

        add(new LatLng(32.785253, 44.312786));
        add(new LatLng(32.624097, 44.037334));
        add(new LatLng(32.617841, 44.033053));
        add(new LatLng(32.618124, 44.033412));
        add(new LatLng(32.617072, 44.037578));
        add(new LatLng(32.616412, 44.036744));
        add(new LatLng(32.622178, 44.035107));

        add(new LatLng(33.098484, 44.581228));
        add(new LatLng(33.338629, 44.388943));

        add(new LatLng(33.292301, 44.404796));

        add(new LatLng(33.098484, 44.581228));

        add(new LatLng(33.350933, 44.361038));

        // The run starting here begins at index 44, after 15+12+4+1+7+2+1+1+1 earlier points, so
        // it pairs with id 236.
        add(new LatLng(34.198761, 43.873442));
        add(new LatLng(33.764713, 44.249925));
        add(new LatLng(33.995953, 44.192956));

        add(new LatLng(34.230322, 43.881746));
        add(new LatLng(34.235152, 43.881639));

        // The last three points are indices 49 to 51 and pair with ids 256, 257 and 258, the final
        // entries of markerIds.
        add(new LatLng(34.199330, 43.872926));
        add(new LatLng(34.207092, 43.880412));
        add(new LatLng(34.199150, 43.872833));

    }};


/**
 * markerTitlesGardetra, markerDescriptGardetra and markerLatlngsGardetra each hold 24 entries and are
 * aligned by index.
 */
public static ArrayList<String> markerTitlesGardetra = new ArrayList<String>(){{
        // Unlike the main group, this set has no id list, so its list index is the only key tying
        // a title to its description and coordinate.
        add("حرم مطهر حضرت ابوالفضل العباس (ع)");
        add("حرم مطهر امام کاظم و امام جواد علیهم السلام");
        add("خیابان سدره");
        add("ستون 1");
        add( "ستون285");
        add( "ستون202");
        add( "ستون 406");
        add( "ستون 657");
        add( "ستون 828");
        add( "ستون 1160");
        add( "ستون 1239");
        add( "ستون 1295");
        add("تقاطع پل حی الحسین");
        add("سیده جوده");
        add("گاراژ سبعین");
        add("کنسولگری ایران در کربلا");
        add("زمین مدرسی");
        add( "هتل جواهر");
        add( "میدان مرکزی");
        add("باب بغداد");
        add("میدان میزان");
        add("خیابان علقمه");
        add("تقاطع امام مهدی (عج) و میثم تمار");
        add("میدان قنطره السلام");
        }};
    //for descriptions text

    public static ArrayList<String> markerDescriptGardetra = new ArrayList<String>(){{
        // An entry of three spaces stands for no description but keeps its slot, so titles and
        // coordinates still line up by index. Deleting it would shift every later description onto
        // the wrong place. Such entries are not empty by String.isEmpty(), only after trim().
        add("   ");
        add("   ");
        add("شارع سدره");
        // Some descriptions embed <br> tags between lines. These show as line breaks only where
        // the text is rendered as HTML and as literal tags elsewhere.
        add("ابتدای جاده یاحسین ع<br>خروجی شهر نجف<br>در این نقطه تیر 182 مربوط به شهر نجف تمام شده و مجددا شماره تیرها از 1 آغاز می شود]");
        add("   ");
        add("   ");
        add("   ");
        add("موکب بسیج شهرداری تهران");
        add("موکب بسیج شهرداری تهران");
        add("   ");
        add("مدینه الزائرین عتبه الحسینیه");
        add("ورودی شهر کربلا<br>تقاطع جادی کمربندی - شارع حولی");
        add("عمود 1375 مسیر");
        add("عمود 1406<br>از این نقطه تقریبا می توان بارگاه ملکوتی باب الحوائج را زیارت کرد");
        add("یکی از محل های اسکان ایرانیان");
        add("   ");
        add("نزدیک میران میزان - ساحه المیزان");
        add("ستاد سازمان حج و زیارت ایران");
        add("نزدیک هتل ضیوف الرحمن");
        add("خیابان باب البغداد");
        add("ساحه المیزان");
        add("شارع العلقمی");
        add("یکی از مسیر های بازگشت به سمت مهران");
        add("ساحه قنطره السلام<br>مسیر کربلا حله<br>یکی از راه های بازگشت به مهران-ایران");
    }};
    //for referance lating

    public static ArrayList<LatLng> markerLatlngsGardetra = new ArrayList<LatLng>(){{
        // Index 0 here, 32.617093, 44.036207, pairs with the first title and the first, blank
        // description. The 24 points are listed in title order, not sorted by position along any
        // route.
        add(new LatLng(32.617093, 44.036207));
        add(new LatLng(33.380285, 44.338714));
        add(new LatLng(32.569270, 44.032314));
        add(new LatLng(32.061678, 44.318839));
        add(new LatLng(32.188036, 44.308397));
        add(new LatLng(32.151811, 44.321533));
        add(new LatLng(32.239681, 44.291336));
        add(new LatLng(32.343839, 44.244914));
        add(new LatLng(32.409564, 44.197131));
        add(new LatLng(32.536700, 44.103278));
        add(new LatLng(32.557122, 44.071972));
        add(new LatLng(32.569006, 44.053319));
        add(new LatLng(32.585578, 44.024867));
        add(new LatLng(32.597533, 44.031331));
        add(new LatLng(32.603175, 44.032167));
        add(new LatLng(32.608192, 44.029539));
        add(new LatLng(32.604439, 44.030336));
        add(new LatLng(32.614897, 44.028428));
        add(new LatLng(32.609342, 44.030575));
        add(new LatLng(32.618054, 44.035663));
        add(new LatLng(32.605261, 44.030119));
        add(new LatLng(32.617061, 44.037020));
        add(new LatLng(32.621493, 44.041995));
        add(new LatLng(32.611190, 44.042380));

    }};
}
