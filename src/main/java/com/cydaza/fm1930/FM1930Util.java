package com.cydaza.fm1930;

/**
 * FM1930 模块命令包。
 * 帧格式：帧头 0xA5，命令字，数据长度(这些命令无数据，为0)，校验(前面各字节异或)。
 * 应用程序命令字 0x0X，Bootloader 命令字 0x1X；应答长度见 FM1930Device。
 */
public class FM1930Util {

	public static final byte FRAME_HEAD = (byte) 0xA5;

	// 软件复位
	public static final byte[] Cmd_Reset = getCmdPacket(0x01);
	// 获取版本号
	public static final byte[] Cmd_GetVersion = getCmdPacket(0x02);
	// 获取应用范围内的CRC校验值
	public static final byte[] Cmd_GetCrc = getCmdPacket(0x03);
	// 返回Bootloader模式
	public static final byte[] Cmd_BackToBoot = getCmdPacket(0x04);
	// Bootloader获取应用程序的CRC校验值
	public static final byte[] Cmd_BootGetAppCrc = getCmdPacket(0x11);
	// V1版本Bootloader运行应用程序
	public static final byte[] Cmd_V1BootRunApp = getCmdPacket(0x12);
	// V2版本Bootloader运行应用程序
	public static final byte[] Cmd_V2BootRunApp = getCmdPacket(0x13);
	// V2版本Bootloader对模块复位
	public static final byte[] Cmd_V2BootReset = getCmdPacket(0x14);

	private static byte[] getCmdPacket(int cmd) {
		byte[] packet = new byte[] { FRAME_HEAD, (byte) cmd, 0x00, 0x00 };
		packet[3] = (byte) (packet[0] ^ packet[1] ^ packet[2]);
		return packet;
	}
}
