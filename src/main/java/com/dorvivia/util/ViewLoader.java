/*
 * Static wrappers that inflate layout resources by ID and attach views to a ViewGroup, optionally
 * at an index or with layout params. Every inflate call passes a null root, so the new view starts
 * detached and gets its parent only through the addView that follows. The overloads taking a View
 * attach an existing view instead of inflating one.
 */
package com.dorvivia.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewLoader {

	/**
	 * 清除讯息列表容器中的讯息视图
	 * 
	 * @param convertView 外父容器
	 */
	public static void removeChildViews( ViewGroup convertView )
	{
		// After this, index-based adds count positions from zero again.
		convertView.removeAllViews( );
	}

	/**
	 * 说明 读取某视图对象
	 * 
	 * @param context
	 * @param view
	 * @return 视图对象
	 */
	public static View getView( Context context, int view )
	{
		// The returned view has no parent, and the caller must attach it.
		return LayoutInflater.from( context ).inflate( view, null );
	}

	/**
	 * 说明 添加某视图对象
	 * 
	 * @param context
	 * @param convertView
	 * @param view
	 */
	public static void addView( Context context, ViewGroup convertView, int view )
	{
		View viewChild = LayoutInflater.from( context ).inflate( view, null );
		// The view was inflated without a root and carries no layout params, so the ViewGroup
		// supplies its default ones.
		convertView.addView( viewChild );
	}

	public static void addView( Context context, ViewGroup convertView, int view,
			ViewGroup.LayoutParams layoutParams )
	{
		View viewChild = LayoutInflater.from( context ).inflate( view, null );
		convertView.addView( viewChild, layoutParams );
	}

	/**
	 * 说明 添加某视图对象到某位置
	 * 
	 * @param context
	 * @param convertView
	 * @param view
	 * @param ind
	 */
	public static void addView( Context context, ViewGroup convertView, int view, int ind )
	{
		View viewChild = LayoutInflater.from( context ).inflate( view, null );
		// ind is the child position, and -1 appends at the end.
		convertView.addView( viewChild, ind );
	}

	public static void addView( Context context, ViewGroup convertView, int view, int ind,
			ViewGroup.LayoutParams layoutParams )
	{
		View viewChild = LayoutInflater.from( context ).inflate( view, null );
		convertView.addView( viewChild, ind, layoutParams );
	}

	/**
	 * 说明 添加某视图对象
	 * 
	 * @param convertView
	 * @param viewChild
	 */
	public static void addView( ViewGroup convertView, View viewChild )
	{
		// viewChild must not already have a parent, or ViewGroup throws IllegalStateException.
		convertView.addView( viewChild );
	}

	/**
	 * 说明 添加某视图对象到某位置
	 * 
	 * @param convertView
	 * @param viewChild
	 * @param ind
	 */
	public static void addView( ViewGroup convertView, View viewChild, int ind )
	{
		convertView.addView( viewChild, ind );
	}

	/**
	 * 说明 添加某视图对象
	 * 
	 * @param convertView
	 * @param viewChild
	 * @param layoutParams
	 */
	public static void addView( ViewGroup convertView, View viewChild,
			ViewGroup.LayoutParams layoutParams )
	{
		// The given layoutParams replace any params the child already had.
		convertView.addView( viewChild, layoutParams );
	}

	/**
	 * 说明 添加某视图对象到某位置
	 * 
	 * @param convertView
	 * @param viewChild
	 * @param ind
	 * @param layoutParams
	 */
	public static void addView( ViewGroup convertView, View viewChild, int ind,
			ViewGroup.LayoutParams layoutParams )
	{
		convertView.addView( viewChild, ind, layoutParams );
	}

}
