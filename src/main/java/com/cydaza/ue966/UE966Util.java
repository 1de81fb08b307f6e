package com.cydaza.ue966;

import com.cydaza.se955.SE955Util;

/**
 * UE966 的 SSI 数据包工具。UE966 与 SE955 使用同一种 SSI 包格式
 * (Length, Opcode, Source, Status, [Data], Checksum高, Checksum低)，
 * 建包、校验与解析都交给 SE955Util，这里只给出 UE966Device 用到的入口和参数号。
 */
public class UE966Util {

	/** 扩展参数号(0xF0 前缀 + 参数号)，与 SE955Util 中的两字节参数号相同 */
	public static final int CHINESE_2_OF_5 = 0xF098;
	public static final int GS1_DATABAR = 0xF052;
	public static final int GS1_DATABAR_LIMITED = 0xF053;
	public static final int GS1_DATABAR_EXPANDED = 0xF054;

	/** 初始写入参数：beep码 0xFF 之后为 参数号,参数值 序列 */
	public static final byte[] INIT_PARAMS = SE955Util.INIT_PARAMS;

	public static byte[] getCmdPacket(int opcode, int msgSource, int status, byte[] data) {
		return SE955Util.getCmdPacket(opcode, msgSource, status, data);
	}

	public static int getPacketOpcode(byte[] packetData, int packetLength) {
		return SE955Util.getPacketOpcode(packetData, packetLength);
	}

	public static int getPacketOpcode(byte[] packetData) {
		return packetData == null ? SE955Util.OPCODE_UNKNOW : getPacketOpcode(packetData, packetData.length);
	}

	public static boolean isValidPacket(byte[] packetData) {
		return SE955Util.isValidPacket(packetData);
	}

	public static String parseDecodeData(byte[] packetData, int packetLength) {
		return SE955Util.parseDecodeData(packetData, packetLength);
	}

	public static String[] parseReplyRevision(byte[] packetData) {
		return SE955Util.parseReplyRevision(packetData);
	}

	public static String getOpcodeString(int opcode) {
		return SE955Util.getOpcodeString(opcode);
	}
}
