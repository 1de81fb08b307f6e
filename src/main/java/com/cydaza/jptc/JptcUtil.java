package com.cydaza.jptc;

/**
 * 打印机命令字节(ESC/POS)。常量名给出命令字：ESC=0x1B, GS=0x1D, FS=0x1C；
 * 名字里 EXCLN 为 '!'，SUB 为 '-'，SP 为空格，$ 为 '$'；_n/_nL_nH 表示参数由调用方随后发送。
 * CMD_ESC_M_nL_nH 的 M 表示 '*'（位图命令 ESC * m nL nH，模式 0/1/32/33）。
 */
public class JptcUtil {

	/** HT：到下个表格(水平制表) */
	public static final byte[] CMD_HT = { 0x09 };
	/** LF：走纸一行 */
	public static final byte[] CMD_LF = { 0x0A };
	/** FF：到标签位置（撕纸） */
	public static final byte[] CMD_FF = { 0x0C };
	/** CR：光标返回最左 */
	public static final byte[] CMD_CR = { 0x0D };
	/** SO：到下边距 */
	public static final byte[] CMD_SO = { 0x0E };

	/** ESC SP n：字符右间距 */
	public static final byte[] CMD_ESC_SP_n = { 0x1B, 0x20 };
	/** ESC ! n：打印模式 */
	public static final byte[] CMD_ESC_EXCLN_n = { 0x1B, 0x21 };
	/** ESC $ nL nH：绝对打印位置 */
	public static final byte[] CMD_ESC_$_nl_nH = { 0x1B, 0x24 };
	/** ESC * m nL nH d1...dk：位图 */
	public static final byte[] CMD_ESC_M_nL_nH = { 0x1B, 0x2A };
	/** ESC - n：下划线 */
	public static final byte[] CMD_ESC_SUB_n = { 0x1B, 0x2D };
	/** ESC 2：默认行间距 */
	public static final byte[] CMD_ESC_2 = { 0x1B, 0x32 };
	/** ESC 3 n：行间距 */
	public static final byte[] CMD_ESC_3_n = { 0x1B, 0x33 };
	/** ESC @：初始化打印机 */
	public static final byte[] CMD_ESC_AT = { 0x1B, 0x40 };
	/** ESC D n1...nk NUL：水平制表位置 */
	public static final byte[] CMD_ESC_D_n1_nK = { 0x1B, 0x44 };
	/** ESC E n：加粗 */
	public static final byte[] CMD_ESC_E_n = { 0x1B, 0x45 };
	/** ESC G n：重叠打印 */
	public static final byte[] CMD_ESC_G_n = { 0x1B, 0x47 };
	/** ESC J n：走纸n点 */
	public static final byte[] CMD_ESC_J_n = { 0x1B, 0x4A };
	/** ESC M n：字符字形 */
	public static final byte[] CMD_ESC_M_n = { 0x1B, 0x4D };
	/** ESC V n：旋转 */
	public static final byte[] CMD_ESC_V_n = { 0x1B, 0x56 };
	/** ESC a n：对齐方式 */
	public static final byte[] CMD_ESC_a_n = { 0x1B, 0x61 };
	/** ESC d n：走纸n行 */
	public static final byte[] CMD_ESC_d_n = { 0x1B, 0x64 };

	/** GS ! n：横向/纵向放大 */
	public static final byte[] CMD_GS_EXCLN_n = { 0x1D, 0x21 };
	/** GS B n：反白 */
	public static final byte[] CMD_GS_B_n = { 0x1D, 0x42 };
	/** GS L nL nH：左边距 */
	public static final byte[] CMD_GS_L_nL_nH = { 0x1D, 0x4C };

	/** FS U nL nH d1...dk：打印nL+nH*256个UTF-16LE字符 */
	public static final byte[] CMD_FS_U_nL_nH = { 0x1C, 0x55 };
	/** FS .：文本段结束，退出汉字模式 */
	public static final byte[] FS_END = { 0x1C, 0x2E };
}
