package com.ak.torch.player;

/**
 * 本地文件相关常量统一管理
 */
public final class FileConstants {
    /**
     * 本地文件路径前缀
     */
    public static String filePrefix = "file://";
}
