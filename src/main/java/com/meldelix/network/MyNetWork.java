package com.meldelix.network;

/**
 * 网络工具（RegistAct 只声明了该类型的字段）
 */
public class MyNetWork {

}
