package com.dorvivia.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.InputStream;
import java.util.List;
import java.util.Vector;

public class GraphicsHelper {
    /**
     * @param aBitmap 生成画布的bitmap
     * @return 生成bitmap对应的canvas
     */
    public static Canvas GetCanvas(Bitmap aBitmap) {
        // The bitmap must be mutable; Canvas throws IllegalStateException for an immutable one,
        // such as a bitmap decoded without inMutable.
        return new Canvas(aBitmap);
    }

    /**
     * @param pathName 路径字符串
     * @return 路径代表的资源
     */
    public static Drawable getDrawable(final String pathName) {
        return Drawable.createFromPath(pathName);
    }

    /**
     * @param is      输入流
     * @param srcName 文件名
     * @return 输入流代表的资源
     */
    public static Drawable getDrawable(final InputStream is, final String srcName) {
        return Drawable.createFromStream(is, srcName);
    }

    /**
     * @param is 输入流
     * @return 输入流代表的资源
     */
    public static Drawable getDrawable(final InputStream is) {
        // "src" is only the name handed to createFromStream as the source name.
        return Drawable.createFromStream(is, "src");
    }

    /**
     * @param bitmapDrawable 位图资源
     * @return 位图资源代表的Drawable
     */
    public static Drawable getDrawable(final BitmapDrawable bitmapDrawable) {
        // getCurrent of a BitmapDrawable is the drawable itself, so the same object comes back.
        return bitmapDrawable.getCurrent();
    }

    /**
     * @param drawable 一般资源
     * @return 转成位图的资源
     */
    public static BitmapDrawable getBitmapDrawable(final Drawable drawable) {
        // Throws ClassCastException for any Drawable that is not a BitmapDrawable. A null argument
        // is returned as null.
        return (BitmapDrawable) drawable;
    }

    /**
     * @param bitmap 位图
     * @return bitmap对应的bitmapDrawable
     */
    public static BitmapDrawable getBitmapDrawable(final Bitmap bitmap) {
        // Without a Resources argument the drawable does not take the display density, so it may
        // draw at a different size from resource images.
        return new BitmapDrawable(bitmap);
    }

    /**
     * @param bitmapDrawable 位图资源
     * @return 资源对应的位图
     */
    public static Bitmap GetBitmap(final BitmapDrawable bitmapDrawable) {
        return bitmapDrawable.getBitmap();
    }

    /**
     * 从文件生成对应的位图
     *
     * @param aStrPath 文件路径
     * @return 文件对应的位图
     */
    public static Bitmap GetBitmap(final String aStrPath) {
        // decodeFile returns null when the path is missing or the file is not a decodable image.
        return BitmapFactory.decodeFile(aStrPath);
    }

    /**
     * 从资源文件生成资源号id对应的位图
     *
     * @param res 系统资源映射类
     * @param id  对应的资源id
     * @return id对应的位图
     */
    public static Bitmap GetBitmap(final Resources res, final int id) {
        return BitmapFactory.decodeResource(res, id);
    }

    /**
     * 从资源文件生成位图
     *
     * @param res  系统资源映射类
     * @param id   资源号
     * @param opts 生成bitmap选项
     * @return id对应的位图
     */
    public static Bitmap GetBitmap(final Resources res, final int id, final BitmapFactory.Options opts) {
        return BitmapFactory.decodeResource(res, id, opts);
    }

    /**
     * 从输入流创建位图
     *
     * @param aInputStream 输入流
     * @return 输入流代表的图像数据
     */
    public static Bitmap GetBitmap(final InputStream aInputStream) {
        return BitmapFactory.decodeStream(aInputStream);
    }


    /**
     * 获取位图方法，从View的系统资源创建指定的位图
     *
     * @param aView         需要用到图像资源的视图
     * @param aIntResources 需要创建位图的对应资源系统ID
     * @return 指定ID的位图
     */
    public static Bitmap GetBitmap(final View aView, final int aIntResources) {
        // The cast fails with ClassCastException when the resource is not a bitmap, for example a
        // shape or vector drawable.
        return ((BitmapDrawable) aView.getResources().getDrawable(aIntResources)).getBitmap();
    }

    /**
     * 获取指定大小的位图
     *
     * @param aIntW 位图长度
     * @param aIntH 位图高度
     * @return 指定大小，由ARGB_8888组成的空位图
     */
    public static Bitmap GetBitmap(final int aIntW, final int aIntH) {
        // Each ARGB_8888 pixel takes 4 bytes, so 100 x 100 allocates 40,000 bytes. A new bitmap
        // starts fully transparent.
        return Bitmap.createBitmap(aIntW, aIntH, Bitmap.Config.ARGB_8888);
    }

    /**
     * 制定大小，又颜色数据的位图
     *
     * @param aIntW   位图宽度
     * @param aIntH   位图高度
     * @param aColors 颜色数对应的颜色数组
     * @return 由颜色数组生成的位图
     */
    public static Bitmap GetBitmap(final int aIntW, final int aIntH, final int[] aColors) {
        // aColors must hold at least aIntW * aIntH entries in row order, so a 4 x 3 bitmap needs
        // 12. The result is immutable, so the Bitmap-target drawing helpers here cannot draw into
        // it.
        return Bitmap.createBitmap(aColors, aIntW, aIntH, Bitmap.Config.ARGB_8888);
    }

    /**
     * 从位图中截取指定的一块位图
     *
     * @param source 需要截取源图形
     * @param x      水平位移
     * @param y      垂直位移
     * @param width  截取的位图宽度
     * @param height 截取的位图高度
     * @return 截取的位图
     */
    public static Bitmap GetBitmap(final Bitmap source, final int x, final int y, final int width, final int height) {
        // The area from x to x+width and from y to y+height must lie inside source, otherwise
        // createBitmap throws IllegalArgumentException.
        return Bitmap.createBitmap(source, x, y, width, height);
    }

    /**
     * 从原来位图缩放生成指定大小的新位图
     *
     * @param src       原来位图
     * @param dstWidth  新位图宽度
     * @param dstHeight 新位图高度
     * @return 缩放后的位图
     */
    public static Bitmap GetBitmap(final Bitmap src, final int dstWidth, final int dstHeight) {
        // Filtering is off, so scaling picks the nearest pixel and edges stay hard rather than
        // smoothed.
        return Bitmap.createScaledBitmap(src, dstWidth, dstHeight, false);
    }

    /**
     * @return 默认画笔
     */
    public static Paint GetPaint() {
        return new Paint();
    }

    /**
     * @param aColor 画笔颜色
     * @return 包含此颜色的画笔
     */
    public static Paint GetPaint(final int aColor) {
        Paint paint = new Paint();
        paint.setColor(aColor);
        return paint;
    }

    /**
     * @param aColor 颜色
     * @param aStyle 笔风格
     * @return 包含此画笔风格和颜色得画刷
     */
    public static Paint GetPaint(final int aColor, final Paint.Style aStyle) {
        Paint paint = new Paint();
        paint.setColor(aColor);
        paint.setStyle(aStyle);
        return paint;
    }

    /**
     * @param aColor  颜色
     * @param aFloatW 笔画宽度
     * @return 指定颜色与笔画宽度的描边画笔
     */
    public static Paint GetPaint(final int aColor, final int aFloatW) {
        Paint paint = new Paint();
        paint.setColor(aColor);
        paint.setStyle(Paint.Style.STROKE);
        // The width is in pixels; 0 draws a one-pixel hairline whatever the canvas scale.
        paint.setStrokeWidth(aFloatW);
        return paint;
    }

    /**
     * @param bitmapDrawable 位图资源
     * @return 位图资源的画笔
     */
    public static Paint GetPaint(final BitmapDrawable bitmapDrawable) {
        return bitmapDrawable.getPaint();
    }


    /**
     * 获取红绿蓝颜色
     *
     * @param red   0～255
     * @param green 0～255
     * @param blue  0～255
     * @return 颜色数据
     */
    public static int GetColor(final int red, final int green, final int blue) {
        // Alpha is fixed at 255, so rgb(255, 0, 0) gives 0xFFFF0000.
        return Color.rgb(red, green, blue);
    }

    /**
     * 获取红绿篮，alpha颜色
     *
     * @param alpha 0～255
     * @param red   0～255
     * @param green 0～255
     * @param blue  0～255
     * @return 颜色数据
     */
    public static int GetColor(final int alpha, final int red, final int green, final int blue) {
        // argb(128, 0, 0, 255) gives 0x800000FF, a half-transparent blue.
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * 画图片到指定画布
     *
     * @param aCanvas 画布
     * @param aIntX   图像左上角x坐标
     * @param aIntY   图像左上角y坐标
     * @param aBitmap 源图像
     */
    public static void DrawImage(final Canvas aCanvas, final int aIntX, final int aIntY, final Bitmap aBitmap) {
        aCanvas.drawBitmap(aBitmap, aIntX, aIntY, null);
    }

    /**
     * 画图到指定位图
     *
     * @param aBmpCan 画布位图
     * @param aIntX   源图像左上角x坐标
     * @param aIntY   源图像左上角y坐标
     * @param aBitmap 源图像
     */
    public static void DrawImage(final Bitmap aBmpCan, final int aIntX, final int aIntY, final Bitmap aBitmap) {
        // A new Canvas wraps aBmpCan on each call, so the bitmap is modified in place and must be
        // mutable.
        Canvas canvas = new Canvas(aBmpCan);
        canvas.drawBitmap(aBitmap, aIntX, aIntY, null);
    }


    /**
     * 画图到画布
     *
     * @param aCanvas 画布
     * @param aIntXd  目的区域左上角X坐标
     * @param aIntYd  目的区域左上角Y坐标
     * @param aIntWd  目的区域宽度
     * @param aIntHd  目的区域高度
     * @param aBitmap 源图像
     * @param aIntXs  截取源图像左上角X坐标
     * @param aIntYs  截取源图像左上角Y坐标
     * @param aIntWs  截取源图像宽度
     * @param aIntHs  截取源图像高度
     */
    public static void DrawImage(final Canvas aCanvas,
                                 final int aIntXd, final int aIntYd, final int aIntWd, final int aIntHd,
                                 final Bitmap aBitmap,
                                 final int aIntXs, final int aIntYs, final int aIntWs, final int aIntHs) {
        // Rect right and bottom are exclusive edges built from origin plus size, so x 10 with
        // width 20 gives left 10, right 30. When the source and destination sizes differ, the
        // bitmap is scaled to fit.
        Rect src = new Rect();
        Rect dst = new Rect();
        src.left = aIntXs;
        src.top = aIntYs;
        src.right = aIntXs + aIntWs;
        src.bottom = aIntYs + aIntHs;
        dst.left = aIntXd;
        dst.top = aIntYd;
        dst.right = aIntXd + aIntWd;
        dst.bottom = aIntYd + aIntHd;
        aCanvas.drawBitmap(aBitmap, src, dst, null);
    }

    /**
     * 画图到位图
     *
     * @param aBmpCan 位图
     * @param aIntXd  目的区域左上角X坐标
     * @param aIntYd  目的区域左上角Y坐标
     * @param aIntWd  目的区域宽度
     * @param aIntHd  目的区域高度
     * @param aBitmap 源图像
     * @param aIntXs  截取源图像左上角X坐标
     * @param aIntYs  截取源图像左上角Y坐标
     * @param aIntWs  截取源图像宽度
     * @param aIntHs  截取源图像高度
     */
    public static void DrawImage(final Bitmap aBmpCan,
                                 final int aIntXd, final int aIntYd, final int aIntWd, final int aIntHd,
                                 final Bitmap aBitmap,
                                 final int aIntXs, final int aIntYs, final int aIntWs, final int aIntHs) {
        // Same rectangle rule as the Canvas overload: x 10 with width 20 covers left 10 to right
        // 30. A fresh Canvas is made on each call, so the target bitmap must be mutable.
        Rect src = new Rect();
        Rect dst = new Rect();
        src.left = aIntXs;
        src.top = aIntYs;
        src.right = aIntXs + aIntWs;
        src.bottom = aIntYs + aIntHs;
        dst.left = aIntXd;
        dst.top = aIntYd;
        dst.right = aIntXd + aIntWd;
        dst.bottom = aIntYd + aIntHd;
        Canvas canvas = new Canvas(aBmpCan);
        canvas.drawBitmap(aBitmap, src, dst, null);
    }

    /**
     * 画图片到画布
     *
     * @param aCanvas   画布
     * @param aRectDest 目的图片矩形
     * @param aBitmap   位图
     * @param aRectSrc  源图片矩形
     */
    public static void DrawImage(final Canvas aCanvas, final Rect aRectDest, final Bitmap aBitmap, final Rect aRectSrc) {
        aCanvas.drawBitmap(aBitmap, aRectSrc, aRectDest, null);
    }

    /**
     * 画到位图
     *
     * @param aBmpCan   画布位图
     * @param aRectDest 目的图片矩形
     * @param aBitmap   位图
     * @param aRectSrc  源图片矩形
     */
    public static void DrawImage(final Bitmap aBmpCan, final Rect aRectDest, final Bitmap aBitmap, final Rect aRectSrc) {
        Canvas canvas = new Canvas(aBmpCan);
        canvas.drawBitmap(aBitmap, aRectSrc, aRectDest, null);
    }

    /**
     * 画矩形到画布
     *
     * @param aCanvas  画布
     * @param aFloatXL 左上角X坐标
     * @param aFloatYL 左上角Y坐标
     * @param aFloatXR 右下角X坐标
     * @param aFloatYR 右下角Y坐标
     * @param aPaint   画笔
     */
    public static void DrawRect(final Canvas aCanvas,
                                final int aFloatXL, final int aFloatYL,
                                final int aFloatXR, final int aFloatYR,
                                final Paint aPaint) {
        // The last two values are the right and bottom edges, not width and height.
        aCanvas.drawRect(aFloatXL, aFloatYL, aFloatXR, aFloatYR, aPaint);
    }

    /**
     * 画矩形
     *
     * @param aCanvas 画布
     * @param aRect   矩形
     * @param aPaint  画笔
     */
    public static void DrawRect(final Canvas aCanvas, final  Rect aRect, final  Paint aPaint) {
        aCanvas.drawRect(aRect, aPaint);
    }

    /**
     * 画矩形到位图
     *
     * @param aBitmap  位图
     * @param aFloatXL 左上角X坐标
     * @param aFloatYL 左上角Y坐标
     * @param aFloatXR 右下角X坐标
     * @param aFloatYR 右下角Y坐标
     * @param aPaint   画笔
     */
    public static void DrawRect(final Bitmap aBitmap,
                                final int aFloatXL, final int aFloatYL,
                                final int aFloatXR, final int aFloatYR,
                                final Paint aPaint) {
        Canvas canvas = new Canvas(aBitmap);
        canvas.drawRect(aFloatXL, aFloatYL, aFloatXR, aFloatYR, aPaint);
    }

    /**
     * 画矩形
     *
     * @param aBitmap 位图
     * @param aRect   矩形
     * @param aPaint  画笔
     */
    public static void DrawRect(final Bitmap aBitmap, final Rect aRect, final Paint aPaint) {
        Canvas canvas = new Canvas(aBitmap);
        canvas.drawRect(aRect, aPaint);
    }


    /**
     * 画文字到画布
     *
     * @param aCanvas  画布
     * @param aStrText 字符串
     * @param aFloatX  X坐标
     * @param aFloatY  Y坐标
     * @param aPaint   画笔
     */

    public static void DrawText(final Canvas aCanvas, final String aStrText, final int aFloatX, final int aFloatY, final Paint aPaint) {
        // The y coordinate is the text baseline, so the glyphs rise above it.
        aCanvas.drawText(aStrText, aFloatX, aFloatY, aPaint);
    }


    /**
     * 从文字数组中画文字，换行到画布
     *
     * @param aCanvas   画布
     * @param aStrArray 数组
     * @param aFloatX   X坐标
     * @param aFloatY   Y坐标
     * @param aIntSize  每次Y坐标增长值
     * @param aPaint    画笔
     */
    public static void DrawText(final Canvas aCanvas, final String[] aStrArray,
                                final int aFloatX, int aFloatY, final int aIntSize, final Paint aPaint) {
        // Each string is drawn one step below the previous baseline: y 20 with size 16 draws at
        // 20, 36 and 52. An empty array draws nothing.
        for (String strChild : aStrArray) {
            aCanvas.drawText(strChild, aFloatX, aFloatY, aPaint);
            aFloatY += aIntSize;
        }
    }

    /**
     * 从字符串向量中，画文字到画布
     *
     * @param aCanvas  画布
     * @param aVecStr  字符数组向量
     * @param aFloatX  X坐标
     * @param aFloatY  Y坐标
     * @param aIntSize 每次Y坐标增长值
     * @param aPaint   画笔
     */
    public static void DrawText(final Canvas aCanvas, final Vector<String> aVecStr,
                                final int aFloatX, int aFloatY, final int aIntSize, final Paint aPaint) {
        // The for-each iterator throws ConcurrentModificationException if another thread changes
        // the Vector while drawing.
        for (String strChild : aVecStr) {
            aCanvas.drawText(strChild, aFloatX, aFloatY, aPaint);
            aFloatY += aIntSize;
        }
    }

    /**
     * 画文字到位图
     *
     * @param aBitmap  位图
     * @param aStrText 文字
     * @param aFloatX  X坐标
     * @param aFloatY  Y坐标
     * @param aPaint   画笔
     */

    public static void DrawText(final Bitmap aBitmap, final String aStrText, final int aFloatX, final int aFloatY, final Paint aPaint) {
        Canvas canvas = new Canvas(aBitmap);
        canvas.drawText(aStrText, aFloatX, aFloatY, aPaint);
    }


    /**
     * 从文字数组中画文字，换行到位图
     *
     * @param aBitmap   位图
     * @param aStrArray 数组
     * @param aFloatX   X坐标
     * @param aFloatY   Y坐标
     * @param aIntSize  每次Y坐标增长值
     * @param aPaint    画笔
     */
    public static void DrawText(final Bitmap aBitmap, final String[] aStrArray,
                                final int aFloatX, int aFloatY, final int aIntSize, final Paint aPaint) {
        // One Canvas is created and reused for every line; baselines advance by aIntSize as in the
        // Canvas overload.
        Canvas canvas = new Canvas(aBitmap);
        for (String strChild : aStrArray) {
            canvas.drawText(strChild, aFloatX, aFloatY, aPaint);
            aFloatY += aIntSize;
        }
    }

    /**
     * 从字符串向量中，画文字到位图
     *
     * @param aBitmap  位图
     * @param aVecStr  字符数组向量
     * @param aFloatX  X坐标
     * @param aFloatY  Y坐标
     * @param aIntSize 每次Y坐标增长值
     * @param aPaint   画笔
     */
    public static void DrawText(final Bitmap aBitmap, final Vector<String> aVecStr,
                                final int aFloatX, int aFloatY, final int aIntSize, final Paint aPaint) {
        Canvas canvas = new Canvas(aBitmap);
        for (String strChild : aVecStr) {
            canvas.drawText(strChild, aFloatX, aFloatY, aPaint);
            aFloatY += aIntSize;
        }
    }

    /**
     * 画颜色到画布
     *
     * @param aCanvas   画布
     * @param aIntColor 颜色
     */
    public static void DrawColor(final Canvas aCanvas, final int aIntColor) {
        aCanvas.drawColor(aIntColor);
    }

    /**
     * 画颜色到位图
     *
     * @param aBitmap   位图
     * @param aIntColor 颜色
     */
    public static void DrawColor(final Bitmap aBitmap, final int aIntColor) {
        // drawColor fills the whole bitmap in the default SRC_OVER mode, so a translucent color
        // blends over the existing pixels instead of replacing them.
        Canvas canvas = new Canvas(aBitmap);
        canvas.drawColor(aIntColor);
    }

    /**
     * 将列表中的位图依次缩放绘制到bitmapDes上
     *
     * @param bitmapDes 目的位图
     * @param bitmapSrc 需要叠加的位图列表
     * @return 叠加后的目的位图
     */
    public static Bitmap MixBitmap(final Bitmap bitmapDes, final List<Bitmap> bitmapSrc) {
        // Each source is stretched over the whole destination, and later list entries paint over
        // earlier ones. The destination is changed in place and returned; an empty list leaves it
        // untouched.
        Canvas canvas = GetCanvas(bitmapDes);
        int intW = bitmapDes.getWidth();
        int intH = bitmapDes.getHeight();
        for (Bitmap temp : bitmapSrc) {
            DrawImage(canvas, 0, 0, intW, intH, temp, 0, 0, temp.getWidth(), temp.getHeight());
        }

        return bitmapDes;

    }


}
