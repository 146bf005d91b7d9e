/*
 * Parses an .lrc file into time-sorted lines and draws them centred on the current line.
 * changeCurrent maps a playback time to a line with indexAt and records where the scroll stood,
 * and onDraw then interpolates over SCROLL_DURATION from that position to the new line. While the
 * interpolation is unfinished, onDraw redraws itself every 16 ms. Before setLrcPath loads lines,
 * or when the file has no timed lines, nothing is drawn and the current index stays -1.
 */
package com.obletro.object.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.lantenia.app.R;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 歌词控件：读取 .lrc 文件([mm:ss.xx]歌词，一行可有多个时间标签)，按播放时间(毫秒)把当前行居中高亮并滚动。
 */
public class LrcView extends View {

	/**
	 * Minutes of 1 to 3 digits, seconds of 1 or 2 digits, and an optional fraction of 1 to 3
	 * digits after '.' or ':'.
	 */
	private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d{1,3}):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");
	/** 换行滚动动画时长(毫秒) */
	private static final long SCROLL_DURATION = 300;

	/**
	 * One timestamp with its text; a source line with several tags becomes several Line objects
	 * that share the same text.
	 */
	static class Line {
		final long time;
		final String text;

		Line(long time, String text) {
			this.time = time;
			this.text = text;
		}
	}

	private List<Line> mLines = new ArrayList<Line>();
	/**
	 * -1 means the playback time is before the first line, so no line is highlighted.
	 */
	private int mCurrent = -1;
	/** 动画开始前的行位置(可为小数)，与 mCurrent 之间插值 */
	private float mFromLine;
	/**
	 * SystemClock.uptimeMillis when the last change started; resetting it to 0 makes the animation
	 * count as already finished.
	 */
	private long mScrollStart;

	private final Paint mNormalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mCurrentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mDividerHeight;
	private int mRows;

	public LrcView(Context context) {
		this(context, null);
	}

	public LrcView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LrcView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Lrc);
		float textSize = a.getDimension(R.styleable.Lrc_textSize_1, TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
		mNormalPaint.setColor(a.getColor(R.styleable.Lrc_normalTextColor, 0xFFB0B0B0));
		mCurrentPaint.setColor(a.getColor(R.styleable.Lrc_currentTextColor, 0xFFFFD600));
		mDividerHeight = a.getDimension(R.styleable.Lrc_dividerHeight, TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics()));
		// 0 = 能放下多少行就画多少行
		mRows = a.getInt(R.styleable.Lrc_rows, 0);
		a.recycle();
		mNormalPaint.setTextSize(textSize);
		mNormalPaint.setTextAlign(Paint.Align.CENTER);
		mCurrentPaint.setTextSize(textSize);
		mCurrentPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * 加载歌词文件
	 * @throws IOException 文件读取失败
	 */
	public void setLrcPath(String filePath) throws IOException {
		Reader reader = new InputStreamReader(new FileInputStream(filePath), "UTF-8");
		try {
			mLines = parse(new BufferedReader(reader));
		} finally {
			reader.close();
		}
		mCurrent = -1;
		mFromLine = -1;
		mScrollStart = 0;
		invalidate();
	}

	/** 按播放时间(毫秒)切换当前行 */
	public void changeCurrent(long time) {
		int index = indexAt(mLines, time);
		if (index != mCurrent) {
			// Taken before mCurrent changes, so a change during a running animation continues from
			// the position now on screen instead of jumping.
			mFromLine = currentLinePosition();
			mCurrent = index;
			mScrollStart = SystemClock.uptimeMillis();
			invalidate();
		}
	}

	/** 解析 lrc 文本：无时间标签的行(如 [ti:..])忽略，按时间排序 */
	static List<Line> parse(BufferedReader reader) throws IOException {
		List<Line> lines = new ArrayList<Line>();
		String s;
		boolean first = true;
		while ((s = reader.readLine()) != null) {
			// A byte order mark can only start the file, so it is stripped from the first line
			// alone.
			if (first && s.length() > 0 && s.charAt(0) == '\uFEFF') {
				s = s.substring(1);
			}
			first = false;
			Matcher m = TIME_TAG.matcher(s);
			List<Long> times = new ArrayList<Long>();
			int end = 0;
			// Only tags that follow one another from the very start are taken:
			// "[00:12.50][01:03]Hello" gives 12500 and 63000 with text "Hello", while a tag after
			// some text stays part of the text.
			while (m.find() && m.start() == end) {
				long ms = (Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2))) * 1000;
				String frac = m.group(3);
				if (frac != null) {
					// 1 位为十分之一秒，2 位为百分之一秒，3 位为毫秒
					ms += Long.parseLong(frac) * (frac.length() == 1 ? 100 : frac.length() == 2 ? 10 : 1);
				}
				times.add(ms);
				end = m.end();
			}
			String text = s.substring(end).trim();
			// A line without a leading tag has no times, so it adds nothing; metadata lines are
			// dropped this way.
			for (Long t : times) {
				lines.add(new Line(t, text));
			}
		}
		// Collections.sort is stable, so lines with equal times keep their file order.
		Collections.sort(lines, new Comparator<Line>() {
			@Override
			public int compare(Line l, Line r) {
				return l.time < r.time ? -1 : (l.time == r.time ? 0 : 1);
			}
		});
		return lines;
	}

	/** time 时刻应显示的行：时间不晚于 time 的最后一行，第一行之前为 -1 */
	static int indexAt(List<Line> lines, long time) {
		// Linear scan that relies on the list being sorted and stops at the first later line; for
		// times 0, 5000 and 9000, time 6000 gives 1.
		int index = -1;
		for (int i = 0; i < lines.size(); i++) {
			if (lines.get(i).time <= time) {
				index = i;
			} else {
				break;
			}
		}
		return index;
	}

	/** 当前滚动位置(行号，动画中为小数) */
	private float currentLinePosition() {
		long elapsed = SystemClock.uptimeMillis() - mScrollStart;
		if (elapsed >= SCROLL_DURATION) {
			return mCurrent;
		}
		return mFromLine + (mCurrent - mFromLine) * elapsed / (float) SCROLL_DURATION;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mLines.isEmpty()) {
			return;
		}
		float position = currentLinePosition();
		float lineHeight = mNormalPaint.getTextSize() + mDividerHeight;
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		// With rows set to 0, half the height divided by the line height plus one row, so lines
		// cut by the edges are still drawn.
		int half = mRows > 0 ? mRows / 2 : (int) (centerY / lineHeight) + 1;
		// floor and ceil of a fractional position both get half rows of margin; a position of -1
		// is clamped to 0 here.
		int from = Math.max(0, (int) Math.floor(position) - half);
		int to = Math.min(mLines.size() - 1, (int) Math.ceil(position) + half);
		for (int i = from; i <= to; i++) {
			// Line i sits (i - position) line heights from the centre, so the current line reaches
			// the centre when the animation ends.
			float y = centerY + (i - position) * lineHeight;
			canvas.drawText(mLines.get(i).text, centerX, y, i == mCurrent ? mCurrentPaint : mNormalPaint);
		}
		// Keeps redrawing every 16 ms until the interpolated position reaches mCurrent.
		if (position != mCurrent) {
			postInvalidateDelayed(16);
		}
	}
}
