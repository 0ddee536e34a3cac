/*
 * Empty class with no fields or methods; it holds no state.
 */
package com.syvodor.push.bean;

public class ConnectBean {

}
