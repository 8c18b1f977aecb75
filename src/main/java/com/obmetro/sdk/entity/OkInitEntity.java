package com.obmetro.sdk.entity;

/**
 * 初始化参数（目前初始化不需要游戏传入任何参数，配置都来自清单文件的 meta-data）
 */
public class OkInitEntity {
}
