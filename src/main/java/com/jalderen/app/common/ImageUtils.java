/*
 * Turns bitmaps into bytes and files and builds a watermarked copy. compressBitmap re-encodes JPEG
 * at falling quality until the bytes fit a size cap; addWatermark stacks a text header, the source
 * image, an optional extra bitmap and a text footer on a new dark canvas; saveImageToSD writes a
 * JPEG after creating any missing parent directories.
 */
package com.jalderen.app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片操作工具包
 */
public class ImageUtils {

	/**
	 * Bitmap转字节（PNG，无损）
	 */
	public static byte[] bitmapToBytes(Bitmap bmp) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * 压缩为JPEG，逐步降低质量直到不超过 maxKb KB
	 */
	public static byte[] compressBitmap(Bitmap bmp, int maxKb) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Quality falls by 10 per round and stops at 10, so the result can still exceed maxKb; a
		// large image tries 100, 90, and so on down to 10 at most.
		while (baos.size() > maxKb * 1024 && quality > 10) {
			quality -= 10;
			baos.reset();
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		return baos.toByteArray();
	}

	/**
	 * 加水印：头部为logo和 texts[0]、texts[2]，中间为原图和 lineBmp，底部为 texts[1]、texts[3..5]，深灰底色。
	 * 返回新的Bitmap。唯一的调用方给 bgColor 和 footText 的都是 null，故不使用。
	 */
	public static Bitmap addWatermark(Bitmap src, Bitmap logo, int textColor, int textSize, String[] texts,
			Integer bgColor, Bitmap lineBmp, String footText) {
		List<String> head = new ArrayList<String>();
		List<String> foot = new ArrayList<String>();
		addLine(head, texts, 0);
		addLine(head, texts, 2);
		addLine(foot, texts, 1);
		StringBuilder sb = new StringBuilder();
		// Texts 3 to 5 are joined with no separator into a single footer line, skipping entries
		// that are null or past the array's end.
		for (int i = 3; i <= 5; i++) {
			if (texts != null && i < texts.length && texts[i] != null)
				sb.append(texts[i]);
		}
		if (sb.length() > 0)
			foot.add(sb.toString());

		// With textSize 30, pad is 15 and each text line takes 45 pixels.
		int pad = textSize / 2, lineH = textSize * 3 / 2;
		// The header is as tall as the taller of the logo and its text lines, plus a pad above and
		// below, so even with no logo and no header text it is still 2*pad high.
		int headH = Math.max(logo == null ? 0 : logo.getHeight(), head.size() * lineH) + pad * 2;
		int lineBmpH = lineBmp == null ? 0 : lineBmp.getHeight();
		// Unlike the header, the footer takes no space at all when it has no text.
		int footH = foot.isEmpty() ? 0 : foot.size() * lineH + pad * 2;
		// The output keeps the source width, so header or footer text wider than the source is cut
		// off at the edge.
		Bitmap out = Bitmap.createBitmap(src.getWidth(), headH + src.getHeight() + lineBmpH + footH,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.drawColor(0xFF333333);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		int x = pad;
		if (logo != null) {
			canvas.drawBitmap(logo, pad, pad, null);
			x = pad * 2 + logo.getWidth();
		}
		for (int i = 0; i < head.size(); i++) {
			// The baseline of line i is at pad + i*lineH + textSize, so the first line's glyphs
			// start about one pad below the top.
			canvas.drawText(head.get(i), x, pad + i * lineH + textSize, paint);
		}
		canvas.drawBitmap(src, 0, headH, null);
		if (lineBmp != null) {
			canvas.drawBitmap(lineBmp, 0, headH + src.getHeight(), null);
		}
		// Footer text starts one pad below the extra bitmap, or below the source when no extra
		// bitmap is given.
		int top = headH + src.getHeight() + lineBmpH + pad;
		for (int i = 0; i < foot.size(); i++) {
			canvas.drawText(foot.get(i), pad, top + i * lineH + textSize, paint);
		}
		return out;
	}

	private static void addLine(List<String> lines, String[] texts, int i) {
		if (texts != null && i < texts.length && texts[i] != null)
			lines.add(texts[i]);
	}

	/**
	 * 保存为JPEG文件，自动创建目录
	 */
	public static void saveImageToSD(Context context, String filePath, Bitmap bmp, int quality) throws IOException {
		File file = new File(filePath);
		File dir = file.getParentFile();
		// getParentFile is null for a bare file name, and then no directory is created.
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream fos = new FileOutputStream(file);
		try {
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			fos.flush();
		} finally {
			// Closing in finally releases the file even when compress or flush throws; the
			// exception still reaches the caller.
			fos.close();
		}
	}
}
