/*
 * Groups fixed RGB colour components as int constants in the 0–255 range, with one nested class
 * per named colour. A ColorType class adds numeric colour codes together with their string forms.
 * Callers read each triple field by field, because nothing here packs the three values into a
 * single colour int.
 */
package config;

public class cfg_Color {
	/**
	 * The nested classes are inner (non-static), but their fields are static final compile-time
	 * constants, so code reads them as cfg_Color.ColorOrange.R without any instance.
	 */
	public class ColorOrange {
		public static final int R = 254;
		public static final int G = 164;
		public static final int B = 44;
	}
	public class ColorOrangeLight {
		public static final int R = 254;
		public static final int G = 218;
		public static final int B = 178;
	}
	public class ColorPink {
		public static final int R = 242;
		public static final int G = 109;
		public static final int B = 125;
	}
	public class ColorPinkLight {
		public static final int R = 248;
		public static final int G = 198;
		public static final int B = 204;
	}
	public class ColorBlue {
		public static final int R = 4;
		public static final int G = 160;
		public static final int B = 191;
	}
	public class ColorBlueLight {
		public static final int R = 140;
		public static final int G = 214;
		public static final int B = 229;
	}
	public class ColorFontSize {
		public static final int R = 255;
		public static final int G = 169;
		public static final int B = 140;
	}
	public class ColorNewSqureOrange {
		public static final int R = 255;
		public static final int G = 237;
		public static final int B = 217;
	}
	/**
	 * Holds the same triple as ColorOrange, but as separate constants, so editing one leaves the
	 * other unchanged. ColorNewSqurePinkDark and ColorNewSqureBlueDark likewise repeat ColorPink
	 * and ColorBlue.
	 */
	public class ColorNewSqureOrangeDark {
		public static final int R = 254;
		public static final int G = 164;
		public static final int B = 44;
	}
	
	public class ColorNewSqurePink {
		public static final int R = 247;
		public static final int G = 210;
		public static final int B = 213;
	}	
	
	public class ColorNewSqurePinkDark {
		public static final int R = 242;
		public static final int G = 109;
		public static final int B = 125;
	}
	
	public class ColorNewSqureBlue {
		public static final int R = 194;
		public static final int G = 234;
		public static final int B = 242;
	}
	public class ColorNewSqureBlueDark {
		public static final int R = 4;
		public static final int G = 160;
		public static final int B = 191;
	}
	
    public class ColorDownload {
        public static final int R = 255;
        public static final int G = 109;
        public static final int B = 58;
    }
    public class ColorDownloadLight {
        public static final int R = 31;
        public static final int G = 35;
        public static final int B = 43;
    }
    public class ColorPlayed {
        public static final int R = 236;
        public static final int G = 106;
        public static final int B = 62;
    }
    public class ColorUnPlayed {
        public static final int R = 59;
        public static final int G = 64;
        public static final int B = 81;
    }
	
	/**
	 * Codes 1 to 3 pick the pink, orange or blue family; they are plain codes, not RGB components.
	 */
	public class ColorType {
		public static final int COLOR_PINK = 1;
		public static final int COLOR_ORANGE = 2;
		public static final int COLOR_BLUE = 3;
		
		/**
		 * "" + int is a constant expression, so these are compile-time strings "1", "2" and "3".
		 * They always match the int codes above, and changing an int code changes its string form
		 * as well.
		 */
		public static final String STRING_COLOR_PINK = "" + COLOR_PINK;
		public static final String STRING_COLOR_ORANGE = "" + COLOR_ORANGE;
		public static final String STRING_COLOR_BLUE = "" + COLOR_BLUE;
	}
	
}
