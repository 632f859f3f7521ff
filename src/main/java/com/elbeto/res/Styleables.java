/*
 * Holds public int arrays of attribute ids as static constants, one array per styleable name, with
 * no methods or logic. Each array lists its ids in ascending numeric order. Several ids recur in
 * more than one array, and each copy sits at its own index in its own array.
 */
package com.elbeto.res;

/**
 * Attribute id arrays of the styleable resources.
 */
public final class Styleables {

	/**
	 * Nineteen ids: the first stands alone, and the other eighteen run consecutively from
	 * 2130772035 to 2130772052. ActionMode reuses five of these.
	 */
	public static final int[] ActionBar = {2130772001, 2130772035, 2130772036, 2130772037, 2130772038, 2130772039,
			2130772040, 2130772041, 2130772042, 2130772043, 2130772044, 2130772045, 2130772046, 2130772047, 2130772048,
			2130772049, 2130772050, 2130772051, 2130772052};
	public static final int[] ActionBarLayout = {16842931};
	public static final int[] ActionBarWindow = {2130772053, 2130772054, 2130772055, 2130772056, 2130772057,
			2130772058, 2130772059};
	public static final int[] ActionMenuItemView = {16843071};
	/**
	 * Empty array, so its length is zero and no index into it is valid.
	 */
	public static final int[] ActionMenuView = new int[0];
	/**
	 * Every id here also appears in ActionBar, but at a different index: 2130772039 is index 1
	 * here and index 5 there.
	 */
	public static final int[] ActionMode = {2130772001, 2130772039, 2130772040, 2130772044, 2130772046};
	public static final int[] ActivityChooserView = {2130772060, 2130772061};
	public static final int[] CompatTextView = {2130772062};
	/**
	 * 2130772043 is shared with ActionBar, and the other two continue the run that
	 * ActivityChooserView and CompatTextView begin.
	 */
	public static final int[] LinearLayoutICS = {2130772043, 2130772063, 2130772064};
	public static final int[] MenuGroup = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
	/**
	 * Seventeen ids: thirteen smaller values, then four running from 2130772065 to 2130772068.
	 * Five of the smaller values also appear in MenuGroup.
	 */
	public static final int[] MenuItem = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231,
			16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130772065, 2130772066, 2130772067, 2130772068};
	public static final int[] MenuView = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057,
			16843829};
	public static final int[] PagerIndicator = {2130772069, 2130772070, 2130772071, 2130772072, 2130772073,
			2130772074, 2130772075, 2130772076, 2130772077, 2130772078};
	public static final int[] PagerIndicatorState = {2130772079};
	public static final int[] SearchView = {16843039, 16843296, 16843364, 2130772080, 2130772081};
	public static final int[] SlidingLayout = {2130772082, 2130772083, 2130772084, 2130772085, 2130772086};
	public static final int[] SlidingMenu = {2130772087, 2130772088, 2130772089, 2130772090, 2130772091, 2130772092,
			2130772093, 2130772094, 2130772095, 2130772096, 2130772097, 2130772098, 2130772099, 2130772100, 2130772101,
			2130772102};
	public static final int[] Spinner = {16842927, 16843125, 16843126, 16843362, 16843436, 16843437, 2130772103,
			2130772104, 2130772105, 2130772106};
	public static final int[] SwipeRefresh = {2130772107, 2130772108, 2130772109, 2130772110, 2130772111};
	public static final int[] Theme = {2130772112, 2130772113, 2130772114, 2130772115, 2130772116, 2130772117};
	public static final int[] View = {16842970, 2130772118, 2130772119};
}
