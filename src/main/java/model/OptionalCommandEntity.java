/*
 * Gathers twelve nested holder classes, one per setting, behind getters and setters. A setting
 * that is never set stays null, so callers check for null before reading its values. Each holder
 * keeps its values either as text (String fields, left for whoever builds the command to parse) or
 * as ints (0 when unset), and which one varies from setting to setting.
 */
package model;

/**
 * The optional print settings of a template (the "OptionalCommand" group of its plist): one
 * object per setting, each holding the values of its TSPL or ESC command.
 */
public class OptionalCommandEntity {

	/**
	 * Each of these is null until its setter runs, and a getter hands back the held object itself,
	 * so changes made through it show up here.
	 */
	private Cashdrawer cashdrawer;
	private Density density;
	private Direction direction;
	private Gap gap;
	private Reference reference;
	private Cutter cutter;
	private Peel peel;
	private Tear tear;
	private Sound sound;
	private Speed speed;
	private Size size;
	private Copies copies;

	public Cashdrawer getCashdrawer() {
		return cashdrawer;
	}

	public void setCashdrawer(Cashdrawer cashdrawer) {
		this.cashdrawer = cashdrawer;
	}

	public Density getDensity() {
		return density;
	}

	public void setDensity(Density density) {
		this.density = density;
	}

	public Direction getDirection() {
		return direction;
	}

	public void setDirection(Direction direction) {
		this.direction = direction;
	}

	public Gap getGap() {
		return gap;
	}

	public void setGap(Gap gap) {
		this.gap = gap;
	}

	public Reference getReference() {
		return reference;
	}

	public void setReference(Reference reference) {
		this.reference = reference;
	}

	public Cutter getCutter() {
		return cutter;
	}

	public void setCutter(Cutter cutter) {
		this.cutter = cutter;
	}

	public Peel getPeel() {
		return peel;
	}

	public void setPeel(Peel peel) {
		this.peel = peel;
	}

	public Tear getTear() {
		return tear;
	}

	public void setTear(Tear tear) {
		this.tear = tear;
	}

	public Sound getSound() {
		return sound;
	}

	public void setSound(Sound sound) {
		this.sound = sound;
	}

	public Speed getSpeed() {
		return speed;
	}

	public void setSpeed(Speed speed) {
		this.speed = speed;
	}

	public Size getSize() {
		return size;
	}

	public void setSize(Size size) {
		this.size = size;
	}

	public Copies getCopies() {
		return copies;
	}

	public void setCopies(Copies copies) {
		this.copies = copies;
	}

	/**
	 * Cashdrawer carries a parameter text plus three int values: m, t1 and t2. Unlike most of the
	 * holders, its numbers are ints rather than text, so each reads 0 until set.
	 */
	public static class Cashdrawer {
		private String parameter;
		private int m;
		private int t1;
		private int t2;

		public String getParameter() {
			return parameter;
		}

		public void setParameter(String parameter) {
			this.parameter = parameter;
		}

		public int getM() {
			return m;
		}

		public void setM(int m) {
			this.m = m;
		}

		public int getT1() {
			return t1;
		}

		public void setT1(int t1) {
			this.t1 = t1;
		}

		public int getT2() {
			return t2;
		}

		public void setT2(int t2) {
			this.t2 = t2;
		}
	}

	/**
	 * Density, like Direction, Speed and Copies, wraps a single text value n, with no check that
	 * it holds a number.
	 */
	public static class Density {
		private String n;

		public String getN() {
			return n;
		}

		public void setN(String n) {
			this.n = n;
		}
	}

	public static class Direction {
		private String n;

		public String getN() {
			return n;
		}

		public void setN(String n) {
			this.n = n;
		}
	}

	/**
	 * Gap keeps both m and n as text, so whatever was read passes through unchanged until a caller
	 * parses it.
	 */
	public static class Gap {
		private String m;
		private String n;

		public String getM() {
			return m;
		}

		public void setM(String m) {
			this.m = m;
		}

		public String getN() {
			return n;
		}

		public void setN(String n) {
			this.n = n;
		}
	}

	/**
	 * Reference keeps x and y as text, so a caller turns them into numbers before using them in a
	 * command.
	 */
	public static class Reference {
		private String x;
		private String y;

		public String getX() {
			return x;
		}

		public void setX(String x) {
			this.x = x;
		}

		public String getY() {
			return y;
		}

		public void setY(String y) {
			this.y = y;
		}
	}

	/**
	 * Cutter pairs a parameter text with a single int m, which reads 0 when it was never set.
	 */
	public static class Cutter {
		private String parameter;
		private int m;

		public String getParameter() {
			return parameter;
		}

		public void setParameter(String parameter) {
			this.parameter = parameter;
		}

		public int getM() {
			return m;
		}

		public void setM(int m) {
			this.m = m;
		}
	}

	/**
	 * Peel, and Tear below, each hold only a parameter text and nothing else.
	 */
	public static class Peel {
		private String parameter;

		public String getParameter() {
			return parameter;
		}

		public void setParameter(String parameter) {
			this.parameter = parameter;
		}
	}

	public static class Tear {
		private String parameter;

		public String getParameter() {
			return parameter;
		}

		public void setParameter(String parameter) {
			this.parameter = parameter;
		}
	}

	/**
	 * Sound holds the most values: a parameter text and five ints (interval, level, t, m and n),
	 * each 0 until set.
	 */
	public static class Sound {
		private String parameter;
		private int interval;
		private int level;
		private int t;
		private int m;
		private int n;

		public String getParameter() {
			return parameter;
		}

		public void setParameter(String parameter) {
			this.parameter = parameter;
		}

		public int getInterval() {
			return interval;
		}

		public void setInterval(int interval) {
			this.interval = interval;
		}

		public int getLevel() {
			return level;
		}

		public void setLevel(int level) {
			this.level = level;
		}

		public int getT() {
			return t;
		}

		public void setT(int t) {
			this.t = t;
		}

		public int getM() {
			return m;
		}

		public void setM(int m) {
			this.m = m;
		}

		public int getN() {
			return n;
		}

		public void setN(int n) {
			this.n = n;
		}
	}

	public static class Speed {
		private String n;

		public String getN() {
			return n;
		}

		public void setN(String n) {
			this.n = n;
		}
	}

	/**
	 * Size keeps width and height as text; nothing here checks that they are numbers or positive.
	 */
	public static class Size {
		private String width;
		private String height;

		public String getWidth() {
			return width;
		}

		public void setWidth(String width) {
			this.width = width;
		}

		public String getHeight() {
			return height;
		}

		public void setHeight(String height) {
			this.height = height;
		}
	}

	public static class Copies {
		private String n;

		public String getN() {
			return n;
		}

		public void setN(String n) {
			this.n = n;
		}
	}
}
