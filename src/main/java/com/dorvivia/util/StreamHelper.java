/*
 * Static helpers that convert between streams and in-memory forms: whole byte arrays, vectors of
 * lines, windows of lines or fixed-width segments, and one string, plus writers for byte arrays
 * and strings. Once they start reading, the line and segment readers close the stream they are
 * given, so the caller cannot reuse it. ReadAllBytes closes only its own buffer and leaves the
 * input open, and the writers also leave the output open. Text readers and writers go through
 * InputStreamReader and OutputStreamWriter, so they use the platform default charset.
 */
package com.dorvivia.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Vector;

public class StreamHelper {
	
    /**
     * 从输入流输出流中读取全部字节串到字节数组.
     *
     * @param aInputStream 输入流
     * @param aIntLen 一次读取的字节数
     * @return 成功读取的字节数组
     * @throws Exception
     */
    public static byte[] ReadAllBytes( InputStream aInputStream, int aIntLen ) throws Exception
    {
        // Declared outside the try so that the finally block can reach it.
        ByteArrayOutputStream os = null;
        try
        {
            os = new ByteArrayOutputStream();
            // aIntLen is the most bytes taken per read; with zero, read returns 0, the loop ends
            // at once and an empty array comes back without consuming input.
            byte[] buffer = new byte[aIntLen];
            int read;
            // read returns -1 at end of stream, and each positive count is appended, so 10 bytes
            // with aIntLen 4 typically arrive as reads of 4, 4 and 2.
            while( ( read = aInputStream.read( buffer, 0, aIntLen ) ) > 0 )
            {
                os.write( buffer, 0, read );
            }
            // The array is taken before the finally block closes os.
            return os.toByteArray();
        }
        finally
        {
            if( os != null )
                os.close();
        }
    }
    
    /**
     * 从输入流输出流中读取全部行到字串向量.
     *
     * @param aInputStream 输入流
     * @return 成功读取的字串向量
     * @throws Exception
     */
    public static Vector<String> ReadAllVector( InputStream aInputStream ) throws Exception
    {
        // readLine strips line terminators, and an empty stream yields an empty vector, not null.
        Vector<String> vArray = new Vector<String>();
        BufferedReader in = null;
        try
        {
            in = new BufferedReader( new InputStreamReader( aInputStream ) );
            String line;
            while( ( line = in.readLine() ) != null )
            {
            	vArray.add( line );
            }
            return vArray;
        }
        finally
        {
            // Closing the BufferedReader also closes aInputStream.
            if( in != null )
                in.close();
        }
    }
    
    /**
     * 从输入流输出流字串向量规定位置读取字串向量，该字串向量是从原数据第一行开始到最后一行的子集.
     *
     * @param aInputStream 输入流
     * @param aIntStart 规定起始位置
     * @param aIntLen 规定读取长度
     * @return 成功读取的字串向量
     * @throws Exception
     */
    public static Vector<String> ReadVector( InputStream aInputStream, int aIntStart, int aIntLen ) throws Exception
    {
    	Vector<String> vArray = null;
    	// A negative start or a non-positive length returns null without reading or closing the
    	// stream.
    	if( ( aIntStart >= 0 ) && ( aIntLen > 0 ) )
    	{
            vArray = new Vector<String>();
            BufferedReader in = null;
            try
            {
                in = new BufferedReader( new InputStreamReader( aInputStream ) );
                int ind = 0;
                int len = 0;
                String line;
                // len is tested before readLine, so nothing past the window is read; with start 2
                // and length 3 over lines a to f, this keeps c, d and e and never reads f.
                while( ( len < aIntLen ) && ( ( line = in.readLine() ) != null ) )
                {
                	// ind counts every line read, including the skipped ones before aIntStart.
                	if( ind >= aIntStart )
                	{
                       	vArray.add( line );
                       	len++;
                	}
                	ind++;
                }
            }
            finally
            {
                if( in != null )
                    in.close();
            }
    	}
        return vArray;
    }
    
    /**
     * 从输入流输出流字串向量规定位置读取字串向量，该字串向量是从原数据第一字节开始到最后一字节的子集，该过程也算是文本的截段处理、整理.
     *
     * @param aInputStream 输入流
     * @param aIntStart 规定起始位置
     * @param aIntLen 规定读取长度
     * @param aCharSplit 规定间隔字符
     * @param aIntW 规定分段的位宽，只能是和文本平均字宽有关，否则会出现意外情况。
     * @return 成功读取的字串向量
     * @throws Exception
     */
    public static Vector<String> ReadVector( InputStream aInputStream, int aIntStart, int aIntLen, char aCharSplit, int aIntW ) throws Exception
    {
    	Vector<String> vArray = null;
    	if( ( aIntStart >= 0 ) && ( aIntLen > 0 ) )
    	{
            vArray = new Vector<String>();
            int iTemp;
            char cTemp;
            InputStream in = aInputStream;
            try
            {
                int ind = 0;
                int len = 0;
                int iCount = 0;
                StringBuffer sb = new StringBuffer();
                // Each byte is read singly and cast to one char; a segment ends at aCharSplit,
                // which is dropped, or after aIntW other bytes.
                while( ( len < aIntLen ) && ( ( iTemp = in.read() ) != -1 ) )
                {
                	cTemp = ( char ) iTemp;
                	if( cTemp == aCharSplit )
                	{
                		// Setting iCount to aIntW makes the check below close the current segment
                		// at once, even when it is empty.
                		iCount = aIntW;
                	}
                	else
                	{
                		iCount++;
                		sb.append( cTemp );
                	}
                	// With aIntW 3, split '\n', start 0 and input "ab\ncdefg", this yields "ab"
                	// and "cde", and the leftover "fg" is added after the loop.
                	if( iCount >= aIntW )
                	{
                		ind++;
                		iCount = 0;
                       	if( ind > aIntStart )	/* ind now counts this segment; segments are numbered from zero */
                       	{
                              	vArray.add( sb.toString() );
                              	len++;
                       	}
                       	// The buffer is emptied for every closed segment, including skipped ones.
                       	sb.delete( 0, sb.length() );
                	}
                }
            	// This adds the short tail still in sb at end of stream; if the loop stopped
            	// because len reached aIntLen, sb was just cleared and nothing is added.
            	if( ( sb.length() > 0 ) && ( ind >= aIntStart ) )
                	vArray.add( sb.toString() );
            }
            finally
            {
                // in is the caller's stream itself, so it is closed here.
                if( in != null )
                    in.close();
            }
    	}
        return vArray;
    }
    
    /**
     * 将输入流一次性读取完成并转换为字串
     *
     * @param aInputStream 输入流
     * @return 返回字串
     * @throws Exception
     */
    public static String ReadAllString( InputStream aInputStream ) throws Exception
    {
        StringBuffer sb = new StringBuffer( "" );
        // The platform separator is appended after every line, including the last, replacing
        // whatever terminators the input had; an empty stream gives "".
        String NL = System.getProperty( "line.separator" );
        BufferedReader in = null;
        try
        {
            in = new BufferedReader( new InputStreamReader( aInputStream ) );
            String line;
            while( ( line = in.readLine() ) != null )
            {
            	sb.append( line + NL );
            }
            return sb.toString();
        }
        finally
        {
            if( in != null )
                in.close();
        }
    }
    
    /**
     * 将字节数字通过输出流一次性写入完成
     *
     * @param aOutputStream 输出流
     * @param aByte 字节数组
     * @param aIntLen 一次写入的字节数
     * @throws Exception
     */
    public static void WriteAllBytes( OutputStream aOutputStream, byte[] aByte, int aIntLen ) throws Exception
    {
    	// aIntLen must be positive for i to advance. With 10 bytes and aIntLen 4, the writes are 4
    	// bytes at 0, 4 at 4 and 2 at 8.
    	int len = aByte.length;
    	for( int i = 0; i < len; i += aIntLen )
    	{
    		int iTemp = aIntLen;
    		if( i + aIntLen > len )
    			iTemp = len - i;
			// The stream is neither flushed nor closed here.
			aOutputStream.write( aByte, i, iTemp );
    	}
    }
    
    /**
     * 将字串转换为字节通过输出流一次性写入完成
     *
     * @param aOutputStream 输出流
     * @param aString 字串
     * @throws Exception
     */
    public static void WriteAllString( OutputStream aOutputStream, String aString ) throws Exception
    {
        BufferedWriter os = new BufferedWriter( new OutputStreamWriter( aOutputStream ) );
        String NL = System.getProperty( "line.separator" );
        // split takes NL as a regular expression and drops trailing empty strings, and each piece
        // is then written followed by NL, so with NL "\n" both "a\nb" and "a\nb\n" become
        // "a\nb\n".
        String[] strArray = aString.split( NL );
        int length = strArray.length;
        for( int l = 0; l < length; l++ )
        {
    		os.write( strArray[ l ] + NL );
        }
        // Flushing pushes the buffered characters into aOutputStream; the writer is not closed, so
        // the stream stays open.
        os.flush();
    }
}
