/*
 * Cuts text into segments at a separator character or at a maximum segment length, optionally
 * keeping only a window of segments, and measures text with an Android Paint. The character-based
 * splitters walk the string once, tracking where the current segment began and how many characters
 * it holds. A separator ends a segment and is dropped. Reaching the width ends the segment before
 * the current character, which then starts the next one.
 */
package com.dorvivia.util;

import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Vector;

public class TextHelper {
	
    /**
     * 根据静态文本的规定间隔字符和位宽分割构造字串向量, 规定间隔字符优先于位宽.
     *
     * @param aStrText 静态文本
     * @param aIntWidth 规定位宽
     * @param aCharSplit 规定间隔字符
     * @return 字串向量
     */
    public static Vector<String> TextSplit( String aStrText, int aIntWidth, char aCharSplit )
    {
        Vector<String> vArray = new Vector<String>( );
        int leng = aStrText.length( );          /* 要咧开的总长度 */
        int last = 0;        /* 上次俐开的位置 */
        int temp = 0;        /* 当前俐开的长度 */

        /* 一行行俐开 */
        for( int i = 0; i < leng; i++ )
        {
            char c = aStrText.charAt( i );
            //如果出现间隔字符则保存
            if( c == aCharSplit )
            {
                // Consecutive separators produce empty strings.
                vArray.add( aStrText.substring( last, i ) );
                last = i + 1;
                temp = 0;
            }
            //如果长度达到位宽则保存
            else if( temp >= aIntWidth )
            {
                // With width 3 and "abcdefg", this saves "abc" at i 3 and "def" at i 6, and then
                // the check below saves "g".
                vArray.add( aStrText.substring( last, i ) );
                last = i;
                temp = 1;	/* the character at i starts the new segment */
                // The last character has just opened a new segment, and the end-of-text branch is
                // not reached from here, so that segment is saved now.
                if( i >= leng - 1 )
                	vArray.add( aStrText.substring( last, leng ) );
            }
            //如果到尾部则保存
            else if( i >= leng - 1 )
            	vArray.add( aStrText.substring( last, leng ) );
            else
            	temp++;
        }

        return vArray;
    }
    
    /**
     * 根据静态文本的规定间隔字符和位宽分割构造字串向量, 规定间隔字符优先于位宽, 该过程也算是文本的截段处理、整理.
     *
     * @param aStrText 静态文本
     * @param aIntWidth 规定位宽
     * @param aCharSplit 规定间隔字符
     * @param aIntRStart 规定起始行，从零开始
     * @param aIntRNum 规定数量
     * @return 字串向量
     */
    public static Vector<String> TextSplit( String aStrText, int aIntWidth, char aCharSplit, int aIntRStart, int aIntRNum )
    {
        Vector<String> vArray = new Vector<String>( );
        int leng = aStrText.length( );          /* 要咧开的总长度 */
        int last = 0;        /* 上次俐开的位置 */
        int temp = 0;        /* 当前俐开的长度 */
        int line = 0;		/* 当前所在行 */ 

        /* 一行行俐开 */
        for( int i = 0; ( i < leng ) && ( line < aIntRStart + aIntRNum ); i++ )
        {
            char c = aStrText.charAt( i );
            //如果出现间隔字符则保存
            if( c == aCharSplit )
            {
            	// Segments before aIntRStart are counted but not stored.
            	if( line >= aIntRStart )
            		vArray.add( aStrText.substring( last, i ) );
                line++;
                last = i + 1;
                temp = 0;
            }
            //如果长度达到位宽则保存
            else if( temp >= aIntWidth )
            {
            	if( line >= aIntRStart )
            		vArray.add( aStrText.substring( last, i ) );
            	line++;
                last = i;
                temp = 1;	/* the character at i starts the new segment */
                // The one-character final segment is numbered after the increment, so it needs its
                // own window check.
                if( ( i >= leng - 1 ) && ( line >= aIntRStart ) && ( line < aIntRStart + aIntRNum ) )
                	vArray.add( aStrText.substring( last, leng ) );
            }
            //如果到尾部则保存
            else if( i >= leng - 1 )
            {
            	if( line >= aIntRStart )
            	vArray.add( aStrText.substring( last, leng ) );
            }
            else
            	temp++;
        }

        return vArray;
    }
    
    /**
     * 按参数规定的字串分割字串，生成字串数组.
     *
     * @param aStrText 要分割的原字串
     * @param aStrSplit 字串分割符
     * @return 字串数组
     */
    public static String[] TextSplit( String aStrText, String aStrSplit )
    {
    	// aStrSplit is a regular expression, and trailing empty strings are dropped.
    	return aStrText.split( aStrSplit );
    }
        
    /**
     * 得到该字串按照该画笔所占的总宽度.
     *
     * @return 字串总宽度
     */
    public static int TextWidth( String aString, Paint aPaint )
    {
    	// measureText returns a float, which is rounded up so the width covers the whole text.
    	return ( int ) java.lang.Math.ceil( aPaint.measureText( aString ) );
    }
    
    /**
     * 得到该字串占据的矩形.
     *
     * @param aString 字串
     * @param aPaint 画笔
     * @return 矩形
     */
    public static Rect TextRect( String aString, Paint aPaint )
    {
    	Rect rect = new Rect();
    	// The bounds are relative to the drawing origin on the baseline, so top is usually
    	// negative.
    	aPaint.getTextBounds( aString, 0, aString.length(), rect );
    	return rect;
    }

}
