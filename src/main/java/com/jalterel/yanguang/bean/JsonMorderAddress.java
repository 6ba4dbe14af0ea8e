package com.jalterel.yanguang.bean;

/**
 *
 * 类功能说明: JsonMorderAddress    收货地址
 *
 */
public class JsonMorderAddress {

}
