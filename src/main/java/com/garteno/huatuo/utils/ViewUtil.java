/*
 * Keeps one static, app-wide Stack of Views that callers push onto, read or remove by index, or
 * clear; every method works on that one shared stack.
 */
package com.garteno.huatuo.utils;

import android.view.View;

import java.util.Stack;

public class ViewUtil {
    /** 视图堆栈*/
    public static Stack<View> stackList = new Stack<View>();
    
    
    /** 进入堆栈
     * @param myView
     */
    public static void addStackView(View myView){
        if(null != myView){
            // Null views are skipped, so the stack never holds null.
            stackList.add(myView);
        }
    }
    
    /** 删除堆栈中指定位置的VIEW
     * @param size 位置*/
    public static void removeStackView(int size){
        if(null != stackList && stackList.size() > 0){
            // Removes by index counted from the bottom, not from the top. An index outside 0 to
            // size-1 throws.
            stackList.remove(size);
        }
    }
    
    /** 全部删除堆栈
     * @param myView*/
    public static void removeAllStackView(View myView){
        if(null != stackList && stackList.size() > 0){
            // The argument is ignored and the whole stack is cleared.
            stackList.removeAllElements();
        }
    }
    
    /** 按位置取出堆栈中的VIEW
     * @param index
     */
    public static View getStackView(int index){
        View view = null;
        if(null != stackList && stackList.size() > 0){
             // An empty stack returns null. Index 0 is the oldest view.
             view = stackList.get(index);
        }
        return view;
    }
    
}
