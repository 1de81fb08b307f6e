package com.cydaza.sprt;

import com.cydaza.jptc.JptcUtil;

/**
 * 打印机命令字节(ESC/POS)：与 JptcUtil 是同一套命令，常量见 JptcUtil。
 */
public class SprtUtil extends JptcUtil {
}
