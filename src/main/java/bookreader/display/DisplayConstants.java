/*
 * Holds the reader's shared display values as public static fields: label strings, int colors, int
 * sizes and int slots named Value, grouped under a numbered item or a named section. The class has
 * no methods, so it reads or writes none of these fields itself. Every field is plain mutable
 * global state except the seven final icon strings at the end. Any class that assigns one changes
 * it for every reader at once, with no synchronization. Fields with no initializer start at 0 when
 * the class loads.
 */
package bookreader.display;

/* Static text, color and size values shared across the reader. */
public class DisplayConstants {
    /**
     * Float form of the same 160 that baseDensityDpi holds as an int. They are separate literals,
     * so editing one leaves the other unchanged, and code that mixes them would then disagree.
     */
    public static float baseDensity = 160.0F;
    public static int backgroundColor = -1513240;
    /**
     * Seeds size below. size is a separate copy, so later writes to size leave defaultSize at 42.
     */
    public static int defaultSize = 42;
    /**
     * Static initializers run top to bottom, so this reads defaultSize after it is set and size
     * starts at 42. If this line were moved above defaultSize, the qualified name would still
     * compile, but size would read the default 0.
     */
    public static int size = DisplayConstants.defaultSize;
    public static int baseDensityDpi = 160;
    /**
     * The literal -5189807 is repeated in the SecondColor and ThirdColor of the contents,
     * resources, index, bookmarks, secondAll, notes, highlights and secondBookmarks sections.
     * Those fields copy the number instead of referring to accentColor, so reassigning accentColor
     * does not recolor them.
     */
    public static int accentColor = -5189807;

    /**
     * Fifteen one-character glyph strings, separate from the itemNText fields. Some hold the same
     * character as an item text: glyph15 and item1Text are both "e". A comparison by value cannot
     * tell those apart.
     */
    public static String glyph1 = "a";
    public static String glyph2 = "B";
    public static String glyph3 = "b";
    public static String glyph4 = "0";
    public static String glyph5 = "d";
    public static String glyph6 = "f";
    public static String glyph7 = "Z";
    public static String glyph8 = ":";
    public static String glyph9 = "/";
    public static String glyph10 = "%";
    public static String glyph11 = "&";
    public static String glyph12 = "g";
    /**
     * The compiler turns a Unicode escape into one char before parsing, so glyph13 and glyph14 are
     * still one-character strings.
     */
    public static String glyph13 = "\u013e";
    public static String glyph14 = "\u00b8";
    public static String glyph15 = "e";
    /**
     * glyphColor and glyphSecondColor share one literal. glyphThirdColor's -15833460 is also the
     * ThirdColor of item1, item13 to item15 and item18 to item21. Each is a separate copy, so a
     * change must be made in every field that should follow it.
     */
    public static int glyphColor = -3487;
    public static int glyphSecondColor = -3487;
    public static int glyphThirdColor = -15833460;
    /**
     * glyphValue, like every field whose name ends in Value, has no initializer, so it is 0 until
     * some other class assigns it.
     */
    public static int glyphValue;

    /**
     * Each numbered item starts with its Text field and may add up to fourteen colors and up to
     * four Value slots or fixed sizes. The number only names the group; nothing in this class
     * links one group to another.
     */
    public static String item1Text = "e";
    public static int item1Color = -36767;
    public static int item1SecondColor = -36767;
    public static int item1ThirdColor = -15833460;
    public static int item1Value;

    public static String item2Text = "u";
    public static int item2Color = -1;
    public static int item2SecondColor = -1;
    public static int item2Value;
    public static int item2SecondValue;

    public static String item3Text = "d";
    public static int item3Color = -1;
    public static int item3SecondColor = -1;
    public static int item3Value;
    public static int item3SecondValue;

    /**
     * item4 and item5 repeat the same ThirdColor literal. item4Text "C" is also the text of item9
     * and item18. Equal string literals are interned, so item4Text == item9Text is true until one
     * is reassigned.
     */
    public static String item4Text = "C";
    public static int item4Color = -1;
    public static int item4SecondColor = -1;
    public static int item4Value;
    public static int item4SecondValue;
    public static int item4ThirdColor = -2130706433;

    public static String item5Text = "2";
    public static int item5Color = -1;
    public static int item5SecondColor = -1;
    public static int item5Value;
    public static int item5SecondValue;
    public static int item5ThirdColor = -2130706433;

    /**
     * Twelve palette colors built from only two literals: positions 1, 3 and 5 hold -16777216 and
     * the other nine hold -12040120. Nothing ties them together, so changing the pattern means
     * editing each field.
     */
    public static int paletteColor1 = -16777216;
    public static int paletteColor2 = -12040120;
    public static int paletteColor3 = -16777216;
    public static int paletteColor4 = -12040120;
    public static int paletteColor5 = -16777216;
    public static int paletteColor6 = -12040120;
    public static int paletteColor7 = -12040120;
    public static int paletteColor8 = -12040120;
    public static int paletteColor9 = -12040120;
    public static int paletteColor10 = -12040120;
    public static int paletteColor11 = -12040120;
    public static int paletteColor12 = -12040120;

    public static String item6Text = "D";
    public static int item6Color = -16777216;
    public static int item6SecondColor = -16777216;
    public static int item6Value;
    public static int item6SecondValue;

    public static String item7Text = "H";
    public static int item7Color = -4010554;

    public static String item8Text = "G";
    public static int item8Color = -1;

    public static String item9Text = "C";
    public static int item9Color = -1;
    public static int item9SecondColor = -4681130;

    public static String item10Text = "{";
    /**
     * Fixed sizes that do not derive from size or defaultSize. Changing the shared size at run
     * time leaves these 50 and 48, and item21Size's 20, as they are.
     */
    public static int item10Size = 50;
    public static int item10SecondSize = 48;

    public static String item11Text = "q";

    public static String item12Text = "p";
    public static int item12Color = -5790554;
    public static int item12Value;
    public static int item12SecondValue;

    /**
     * item13, item14, item15, item71 and item72 all use the text "M" and differ only in their
     * colors. Code that finds an item by its text alone cannot distinguish them.
     */
    public static String item13Text = "M";
    public static int item13Color = -16777216;
    public static int item13SecondColor = -16777216;
    public static int item13ThirdColor = -15833460;
    public static int item13Value;

    public static String item14Text = "M";
    public static int item14Color = -16733699;
    public static int item14SecondColor = -16733699;
    public static int item14ThirdColor = -15833460;
    public static int item14Value;

    public static String item15Text = "M";
    public static int item15Color = -478208;
    public static int item15SecondColor = -478208;
    public static int item15ThirdColor = -15833460;
    public static int item15Value;

    public static String item16Text = "f";
    public static int item16Color = -3983;
    public static int item16SecondColor = -1;
    public static int item16ThirdColor = -16777216;
    public static int item16Value;

    public static String item17Text = "$";
    public static int item17Color = -3983;
    public static int item17SecondColor = -1;
    public static int item17ThirdColor = -16777216;
    public static int item17Value;

    public static String item18Text = "C";
    public static int item18Color = -1;
    public static int item18SecondColor = -8750470;
    public static int item18ThirdColor = -15833460;
    public static int item18Value;

    /**
     * The Java escape makes this a one-character string holding a double quote. Items 19, 20, 21,
     * 73 and 74 share it.
     */
    public static String item19Text = "\"";
    public static int item19Color = -16777216;
    public static int item19SecondColor = -16777216;
    public static int item19ThirdColor = -15833460;
    public static int item19Value;

    public static String item20Text = "\"";
    public static int item20Color = -16777216;
    public static int item20SecondColor = -16777216;
    public static int item20ThirdColor = -15833460;
    public static int item20Value;

    public static String item21Text = "\"";
    public static int item21Color = -16777216;
    public static int item21SecondColor = -16777216;
    public static int item21ThirdColor = -15833460;
    public static int item21Value;
    public static int item21Size = 20;

    public static String item22Text = "V";
    public static int item22Color = -11447985;
    public static int item22SecondColor = -11447985;
    public static int item22ThirdColor = -11447985;
    /**
     * item22 repeats one literal in its first three colors. Its FourthColor, -12084029, is
     * repeated by item62FourthColor.
     */
    public static int item22FourthColor = -12084029;

    /**
     * Items 23 to 28 are text only, with no colors or values. item27Text "l" is the same text as
     * item38, item41 and item55.
     */
    public static String item23Text = "\u00d2";
    public static String item24Text = "\u0167";
    public static String item25Text = "\u0108";
    public static String item26Text = "\u010b";
    public static String item27Text = "l";
    public static String item28Text = "\u00ce";

    public static String item29Text = "H";
    public static int item29Color = -10577757;

    /**
     * item30 interleaves four Value slots with fourteen colors. Its Fourth to Fourteenth colors
     * use only three literals (-300790697, -301788649 and -16777216), and its Color matches
     * item31Color. Declaration order carries no meaning, since each field is read by name.
     */
    public static String item30Text = "H";
    public static int item30Color = -13655325;
    public static int item30Value;
    public static int item30SecondColor = -2144971170;
    public static int item30ThirdColor = -16777216;
    public static int item30SecondValue;
    public static int item30FourthColor = -300790697;
    public static int item30ThirdValue;
    public static int item30FifthColor = -301788649;
    public static int item30SixthColor = -300790697;
    public static int item30SeventhColor = -301788649;
    public static int item30EighthColor = -301788649;
    public static int item30NinthColor = -301788649;
    public static int item30TenthColor = -16777216;
    public static int item30EleventhColor = -300790697;
    public static int item30FourthValue;
    public static int item30TwelfthColor = -300790697;
    public static int item30ThirteenthColor = -301788649;
    public static int item30FourteenthColor = -301788649;

    /**
     * Contents, resources, index and bookmarks share one seven-field shape: a label, a Color of
     * -1, SecondColor and ThirdColor both set to accentColor's literal, and three Value slots.
     * Adding a similar section means copying all seven fields.
     */
    public static String contentsText = "Contents";
    public static int contentsColor = -1;
    public static int contentsSecondColor = -5189807;
    public static int contentsValue;
    public static int contentsSecondValue;
    public static int contentsThirdValue;
    public static int contentsThirdColor = -5189807;

    public static String resourcesText = "Resources";
    public static int resourcesColor = -1;
    public static int resourcesSecondColor = -5189807;
    public static int resourcesValue;
    public static int resourcesSecondValue;
    public static int resourcesThirdValue;
    public static int resourcesThirdColor = -5189807;

    public static String indexText = "Index";
    public static int indexColor = -1;
    public static int indexSecondColor = -5189807;
    public static int indexValue;
    public static int indexSecondValue;
    public static int indexThirdValue;
    public static int indexThirdColor = -5189807;

    /**
     * bookmarksText and secondBookmarksText start as equal strings, as do allText and
     * secondAllText. They are distinct fields, so reassigning one leaves its twin unchanged.
     */
    public static String bookmarksText = "Bookmarks";
    public static int bookmarksColor = -1;
    public static int bookmarksSecondColor = -5189807;
    public static int bookmarksValue;
    public static int bookmarksSecondValue;
    public static int bookmarksThirdValue;
    public static int bookmarksThirdColor = -5189807;

    public static String item31Text = "H";
    public static int item31Color = -13655325;

    public static String item32Text = "k";
    /**
     * Every item from 32 to 49 has a Color of -1 and one Value slot. Only item35 and item45 add
     * further colors or slots.
     */
    public static int item32Color = -1;
    public static int item32Value;

    public static String item33Text = "i";
    public static int item33Color = -1;
    public static int item33Value;

    public static String item34Text = "o";
    public static int item34Color = -1;
    public static int item34Value;

    public static String item35Text = "\u00c4";
    public static int item35Color = -1;
    public static int item35SecondColor = -1;
    public static int item35Value;
    public static int item35SecondValue;

    public static String item36Text = "j";
    public static int item36Color = -1;
    public static int item36Value;

    public static String item37Text = "h";
    public static int item37Color = -1;
    public static int item37Value;

    public static String item38Text = "l";
    public static int item38Color = -1;
    public static int item38Value;

    public static String item39Text = "n";
    public static int item39Color = -1;
    public static int item39Value;

    public static String item40Text = "o";
    public static int item40Color = -1;
    public static int item40Value;

    public static String item41Text = "l";
    public static int item41Color = -1;
    public static int item41Value;

    public static String item42Text = "\u00d8";
    public static int item42Color = -1;
    public static int item42Value;

    public static String item43Text = "\u00ee";
    public static int item43Color = -1;
    public static int item43Value;

    public static String item44Text = "\u00ed";
    public static int item44Color = -1;
    public static int item44Value;

    public static String item45Text = "\u0259";
    public static int item45Color = -1;
    public static int item45Value;
    /**
     * item45ThirdColor shares -4993459 with the all block and items 50 to 56. FourthColor and
     * FifthColor repeat one other literal.
     */
    public static int item45SecondColor = -300342234;
    public static int item45ThirdColor = -4993459;
    public static int item45FourthColor = -13413804;
    public static int item45FifthColor = -13413804;

    public static String item46Text = "2";
    public static int item46Color = -1;
    public static int item46Value;

    public static String item47Text = "\u00a4";
    public static int item47Color = -1;
    public static int item47Value;

    public static String item48Text = "I";
    public static int item48Color = -1;
    public static int item48Value;

    public static String item49Text = "J";
    public static int item49Color = -1;
    public static int item49Value;

    /**
     * The all block and items 50 to 56 use the same seven-field shape as the sections above, but
     * with -4993459 in place of accentColor's value. Items 50 to 56 reuse exactly the letters
     * found in items 32 to 40, excluding item35.
     */
    public static String allText = "All";
    public static int allColor = -1;
    public static int allSecondColor = -4993459;
    public static int allValue;
    public static int allSecondValue;
    public static int allThirdColor = -4993459;
    public static int allThirdValue;

    public static String item50Text = "i";
    public static int item50Color = -1;
    public static int item50SecondColor = -4993459;
    public static int item50Value;
    public static int item50SecondValue;
    public static int item50ThirdColor = -4993459;
    public static int item50ThirdValue;

    public static String item51Text = "j";
    public static int item51Color = -1;
    public static int item51SecondColor = -4993459;
    public static int item51Value;
    public static int item51SecondValue;
    public static int item51ThirdColor = -4993459;
    public static int item51ThirdValue;

    public static String item52Text = "k";
    public static int item52Color = -1;
    public static int item52SecondColor = -4993459;
    public static int item52Value;
    public static int item52SecondValue;
    public static int item52ThirdColor = -4993459;
    public static int item52ThirdValue;

    public static String item53Text = "h";
    public static int item53Color = -1;
    public static int item53SecondColor = -4993459;
    public static int item53Value;
    public static int item53SecondValue;
    public static int item53ThirdColor = -4993459;
    public static int item53ThirdValue;

    public static String item54Text = "n";
    public static int item54Color = -1;
    public static int item54SecondColor = -4993459;
    public static int item54Value;
    public static int item54SecondValue;
    public static int item54ThirdColor = -4993459;
    public static int item54ThirdValue;

    public static String item55Text = "l";
    public static int item55Color = -1;
    public static int item55SecondColor = -4993459;
    public static int item55Value;
    public static int item55SecondValue;
    public static int item55ThirdColor = -4993459;
    public static int item55ThirdValue;

    public static String item56Text = "o";
    public static int item56Color = -1;
    public static int item56SecondColor = -4993459;
    public static int item56Value;
    public static int item56SecondValue;
    public static int item56ThirdColor = -4993459;
    public static int item56ThirdValue;

    /**
     * This block repeats the first section block's shape and accentColor literal under the names
     * all, notes, highlights and bookmarks. Its fields stay independent of the first block's even
     * where text and colors match.
     */
    public static String secondAllText = "All";
    public static int secondAllColor = -1;
    public static int secondAllSecondColor = -5189807;
    public static int secondAllValue;
    public static int secondAllSecondValue;
    public static int secondAllThirdValue;
    public static int secondAllThirdColor = -5189807;

    public static String notesText = "Notes";
    public static int notesColor = -1;
    public static int notesSecondColor = -5189807;
    public static int notesValue;
    public static int notesSecondValue;
    public static int notesThirdValue;
    public static int notesThirdColor = -5189807;

    public static String highlightsText = "Highlights";
    public static int highlightsColor = -1;
    public static int highlightsSecondColor = -5189807;
    public static int highlightsValue;
    public static int highlightsSecondValue;
    public static int highlightsThirdValue;
    public static int highlightsThirdColor = -5189807;

    public static String secondBookmarksText = "Bookmarks";
    public static int secondBookmarksColor = -1;
    public static int secondBookmarksSecondColor = -5189807;
    public static int secondBookmarksValue;
    public static int secondBookmarksSecondValue;
    public static int secondBookmarksThirdValue;
    public static int secondBookmarksThirdColor = -5189807;

    /**
     * item57 and item58 share both color literals; only their escaped texts differ.
     */
    public static String item57Text = "\u00c9";
    public static int item57Color = -4473925;
    public static int item57SecondColor = -7350815;

    public static String item58Text = "\u00c6";
    public static int item58Color = -4473925;
    public static int item58SecondColor = -7350815;

    public static String item59Text = "G";
    public static int item59Color = -1;

    public static String item60Text = "G";
    public static int item60Color = -1;

    public static String item61Text = "F";
    public static int item61Color = -1;

    /**
     * item62's extra colors are copied literals from elsewhere: SecondColor matches glyphColor,
     * ThirdColor matches item1Color and FourthColor matches item22FourthColor.
     */
    public static String item62Text = "F";
    public static int item62Color = -1;
    public static int item62SecondColor = -3487;
    public static int item62Value;
    public static int item62ThirdColor = -36767;
    public static int item62SecondValue;
    public static int item62FourthColor = -12084029;
    public static int item62ThirdValue;

    public static String item63Text = "7";
    public static int item63Color = -1;
    public static int item63Value;

    public static String item64Text = "6";
    public static int item64Color = -1;
    public static int item64Value;

    public static String item65Text = "a";
    public static int item65Color = -1;

    /**
     * item11, items 23 to 28 and items 66, 67, 78 and 83 carry text only. item83Text "2" equals
     * the text of items 5, 46, 69 and 81.
     */
    public static String item66Text = "5";

    public static String item67Text = "X";

    /**
     * item68 and item69 both use -16777216 for SecondColor. Their Third and Fourth colors differ:
     * item68 repeats the all block's -4993459, while item69 uses -1.
     */
    public static String item68Text = "8";
    public static int item68Color = -1;
    public static int item68SecondColor = -16777216;
    public static int item68ThirdColor = -4993459;
    public static int item68FourthColor = -4993459;

    public static String item69Text = "2";
    public static int item69Color = -1;
    public static int item69SecondColor = -16777216;
    public static int item69ThirdColor = -1;
    public static int item69FourthColor = -1;

    /**
     * Items 70 to 74 and 80 to 82 interleave Color, Value, SecondColor and SecondValue, and every
     * one of them has a SecondColor of -1.
     */
    public static String item70Text = "f";
    public static int item70Color = -1;
    public static int item70Value;
    public static int item70SecondColor = -1;
    public static int item70SecondValue;

    public static String item71Text = "M";
    public static int item71Color = -3993088;
    public static int item71Value;
    public static int item71SecondColor = -1;
    public static int item71SecondValue;

    public static String item72Text = "M";
    public static int item72Color = -7092980;
    public static int item72Value;
    public static int item72SecondColor = -1;
    public static int item72SecondValue;

    public static String item73Text = "\"";
    public static int item73Color = -18176;
    public static int item73Value;
    public static int item73SecondColor = -1;
    public static int item73SecondValue;

    public static String item74Text = "\"";
    public static int item74Color = -18176;
    public static int item74Value;
    public static int item74SecondColor = -1;
    public static int item74SecondValue;

    public static String item75Text = "F";
    public static int item75Color = -8355712;

    /**
     * item76 and item77 match in text and color, so only the field name separates them.
     */
    public static String item76Text = "j";
    public static int item76Color = -1;
    public static int item76Value;

    public static String item77Text = "j";
    public static int item77Color = -1;
    public static int item77Value;

    public static String item78Text = "\u01ff";

    public static String item79Text = "@";
    public static int item79Color = -1;
    public static int item79Value;

    public static String item80Text = "F";
    public static int item80Color = -14443768;
    public static int item80Value;
    public static int item80SecondColor = -1;
    public static int item80SecondValue;

    public static String item81Text = "2";
    public static int item81Color = -1832442;
    public static int item81Value;
    public static int item81SecondColor = -1;
    public static int item81SecondValue;

    public static String item82Text = "#";
    public static int item82Color = -11309450;
    public static int item82Value;
    public static int item82SecondColor = -1;
    public static int item82SecondValue;

    public static String item83Text = "2";

    // The glyphs of the page-item marks (in robomate_ttf_file_name's icon font; plain letters elsewhere).
    public static final String AUDIO_ICON = "A";
    /**
     * These static final Strings are compile-time constants, so javac copies their values into
     * each class that uses them. Unlike the non-final fields above, an edit here reaches those
     * classes only after they are recompiled.
     */
    public static final String VIDEO_ICON = "V";
    public static final String WEB_ADDRESS_ICON = "W";
    /**
     * Several icon letters equal earlier texts: "H" as in item7, "I" as in item48, "G" as in item8
     * and "B" as in glyph2. A string comparison alone cannot tell an icon from those items.
     */
    public static final String HTML_WRAP_ICON = "H";
    public static final String IMAGE_ICON = "I";
    public static final String JUMP_TO_BOOK_ICON = "B";
    public static final String GLOSSARY_ICON = "G";
}
