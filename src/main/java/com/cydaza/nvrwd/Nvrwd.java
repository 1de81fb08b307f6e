/*
 * Reads and writes numbered items through a local socket named "nvrwd" in the reserved namespace,
 * opening one connection per call and closing it afterwards. read sends "r" and the decimal id;
 * write sends "w", the id, a NUL and then the payload. Both then read a 4-byte big-endian status,
 * and a status of -1 means failure. For reads, doReadRec reads the item's data next and formats it
 * according to the id. I/O errors are swallowed: read returns "" and write returns false, while a
 * failure status makes read return null.
 */
package com.cydaza.nvrwd;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.util.Log;

import com.cydaza.OdmUtil;

import java.io.IOException;
import java.io.OutputStream;

public class Nvrwd {

	private final static String TAG = "NvrwdJ";
	
	/**
	 * Both read and write accept any id from 0 up to NV_MAX_I exclusive. A read of an id that has
	 * no case in doReadRec passes the status check and returns "".
	 */
	public static final int NV_BD_ADDR_I 		= 447;
	public static final int NV_UE_IMEI_I 		= 550;
	public static final int NV_HDR_AN_AUTH_NAI_I = 579;
	public static final int NV_SYS_SW_VER_I     = 568;
	public static final int NV_MEID_I     		= 1943;
	public static final int NV_WLAN_MAC_ADDRESS_I = 4678;
	public static final int NV_HS_USB_CURRENT_COMPOSITION_I = 4526;
	
	public static final int NV_FACTORY_DATA_1_I   = 2497;
	public static final int NV_FACTORY_DATA_2_I   = 2498;
	public static final int NV_FACTORY_DATA_3_I   = 2499;    
	public static final int NV_FACTORY_DATA_4_I   = 2500;
	public static final int NV_SW_VERSION_INFO_I  = 2808;
	
	// More OEM NV Items 
	public static final int NV_OEM_ITEM_1_I = 6853;
	public static final int NV_OEM_ITEM_2_I = 6854;
	public static final int NV_OEM_ITEM_3_I = 6855;
	public static final int NV_OEM_ITEM_4_I = 6856;  
	public static final int NV_OEM_ITEM_5_I = 6857;    
	public static final int NV_OEM_ITEM_6_I = 6858;
	public static final int NV_OEM_ITEM_7_I = 6859;    
	public static final int NV_OEM_ITEM_8_I = 6860;
	
	public static final int NV_MAX_I = 6861;
	/**
	 * Size of the receive buffer. Each data read makes a single read call of at most this many
	 * bytes, so anything beyond it is not consumed.
	 */
	public static final int BYTES_MAX_I = 512;
	
	private static final String SOCKET_NAME_NVREAD = "nvrwd" ;
	
    public static String read(int nv_id)
    {
    	Log.d(TAG, "read nv_id=" + nv_id);
    	
    	if(nv_id >= NV_MAX_I || nv_id < 0) {
    		Log.e(TAG, "read nv_id is not right");
    		return "";
    	}
    	
    	String ret = "";
        LocalSocket client = null;    	
    	
    	// For example, id 550 becomes the request "r550", which is sent with no terminator.
    	String nvid = "r";
    	    	
    	nvid += nv_id;
    	
		Log.d(TAG, "read nvid=" + nvid);
		
    	try {
    		client = new LocalSocket();
    		client.connect(new LocalSocketAddress(SOCKET_NAME_NVREAD,
    				LocalSocketAddress.Namespace.RESERVED));
    		
    		OutputStream os = client.getOutputStream();
    		os.write(nvid.getBytes());
    		// The reply comes back on the same connection, so it must be parsed before the socket
    		// is closed below.
    		ret = doReadRec(client, nv_id);
    	} catch (IOException ex) {
    	} 
    	
    	// The socket is closed whether or not the exchange threw.
    	if(client != null){
    		try {
    			client.close();
    		} catch (IOException ioe){
    		}    		
    	}
    	
    	Log.d(TAG, "read call ret: " + ret);
    	
    	return ret;
    }   
    
    public static boolean write(int nv_id, byte[] buffer)
	{
		Log.d(TAG, "write nv_id=" + nv_id);
		// buffer must not be null, because its length is read here before the check.
		Log.d(TAG, "write buffer.length="+buffer.length);
		    	    	
		if(nv_id >= NV_MAX_I || nv_id < 0 || buffer.length == 0) {
    		Log.e(TAG, "nv_id or buffer.length is not right");
			return false;
		}
    	
    	boolean ret = false;
        LocalSocket client = null;    	
    	
    	// request is "w<id>" followed by a NUL separator and the payload
    	String nvid = "w";
    	    	
    	// For example, id 2497 gives the header "w2497" followed by NUL, which is 6 chars, and the
    	// payload follows right after the NUL.
    	nvid += nv_id + String.valueOf('\0');			

		// Using the char count as the byte count is valid because 'w', digits and NUL each encode
		// as one byte in the default charset.
		int nvid_len = nvid.length();    		
			
		byte[] write_buffer = new byte[nvid_len + buffer.length];
		System.arraycopy(nvid.getBytes(), 0, write_buffer, 0, nvid_len); 
		System.arraycopy(buffer, 0, write_buffer, nvid_len, buffer.length);
			
		Log.d(TAG, "doWriteRec "+"buffer: "+OdmUtil.bytesToHexString(write_buffer));
		
    	try {
    		client = new LocalSocket();
    		client.connect(new LocalSocketAddress(SOCKET_NAME_NVREAD,
    				LocalSocketAddress.Namespace.RESERVED));
    		
    		OutputStream os = client.getOutputStream();
    		os.write(write_buffer);
    		// The result is true only if the status read back is not -1.
    		ret = doWriteRec(client, nv_id);
    	} catch (IOException ex) {
    	} 
    	
    	if(client != null){
    		try {
    			client.close();
    		} catch (IOException ioe){
    		}    		
    	}
    	
    	Log.d(TAG, "read call ret: " + ret);
    	
    	return ret;
    }
    
    private static String doReadRec(LocalSocket client, int nv_id)
    {
    	String ret = "";
    	
    	byte[] buffer = new byte[BYTES_MAX_I];
    	int countRead1 = -1;
    	int ret1 = -1;
    	
    	try {
    		
			// Each of the 4 status bytes is masked to 0..255 before shifting, so FF FF FF FF gives
			// -1 and 00 00 00 00 gives 0. A short read leaves ret1 at -1, which is treated as
			// failure.
			countRead1 = client.getInputStream().read(buffer, 0, 4);
			// A negative count means end of stream. It is mapped to 0 so the copy below gets a
			// valid length.
			if(countRead1 < 0) countRead1 = 0;
			if(countRead1 == 4){
				int b0 = buffer[0]&0xFF;
				int b1 = buffer[1]&0xFF;
				int b2 = buffer[2]&0xFF;
				int b3 = buffer[3]&0xFF;	    			
				ret1 = (b0 << 24) | (b1 << 16) | (b2 << 8) | b3;
			}  
    	
			byte[] data = new byte[countRead1];
			System.arraycopy(buffer, 0, data, 0, countRead1); 
			
			Log.d(TAG, "doReadRec "+"buffer: "+OdmUtil.bytesToHexString(data));    
			Log.d(TAG, "doReadRec "+"countRead1: "+countRead1);    			
			Log.d(TAG, "doReadRec "+"ret1: "+ret1);    			
    		
			// A failure status yields null rather than "", and read passes that null on to its
			// caller.
			if(ret1 == -1) return null;
    		
    		switch(nv_id){
	
				case NV_BD_ADDR_I:
				case NV_WLAN_MAC_ADDRESS_I: {
					int countRead = -1;
					// The bytes are printed in reverse order, so 11 22 33 44 55 66 becomes
					// "66:55:44:33:22:11".
					countRead = client.getInputStream().read(buffer, 0, 6);
					if(countRead < 0) break;
			    	data = new byte[countRead];
					System.arraycopy(buffer, 0, data, 0, countRead); 
					
					ret = bytesToMacAddrString(data, true);
					
					break;
				}

				case NV_FACTORY_DATA_4_I: 
				{
					int countRead = -1;
					countRead = client.getInputStream().read(buffer, 0, buffer.length);
					if(countRead < 0) break;
			    	data = new byte[countRead];
					System.arraycopy(buffer, 0, data, 0, countRead); 
					
					ret = OdmUtil.bytesToHexString(data);            	    			
					
					break ;
				}				
				
				case NV_HDR_AN_AUTH_NAI_I: {
					int countRead = -1;
					int str_len = 0;
					StringBuilder sb = new StringBuilder();
					int start = 0;
					countRead = client.getInputStream().read(buffer, 0, buffer.length);
					if(countRead < 0) break;
			    	data = new byte[countRead];
					System.arraycopy(buffer, 0, data, 0, countRead); 
					
					// The layout is a length byte followed by the chars. At least 65 bytes must
					// arrive and the length must be 1..64, otherwise the result is "". For
					// example, 03 'a' 'b' 'c' gives "abc".
					if(data.length >=65){
						str_len = data[start] & 0xFF;
						
						if(str_len > 0 && str_len <= 64) {
							for(int i=start+1; i<=str_len; i++){
								sb.append((char)(data[i]&0xFF));
							}
						}
						ret = new String(sb);
					}
					break;
				}

				case NV_UE_IMEI_I: {
					int countRead = -1;
					countRead = client.getInputStream().read(buffer, 0, buffer.length);
					if(countRead < 0) break;
			    	data = new byte[countRead];
					System.arraycopy(buffer, 0, data, 0, countRead); 
					
					int d1, d2;
	    			
	    			StringBuilder sb = new StringBuilder();
	    			
	    			// The first byte is the count of BCD bytes that follow. A negative byte passes
	    			// the <=8 test, but then the loop body never runs.
	    			byte value = data[0];
	    			
		            // BCD digits, low nibble first; the first low nibble is skipped
		            if(value <= 8) {
	                    // Digits are taken low nibble first, skipping the first low nibble, and
	                    // stop at any nibble above 9. For example, 3A 21 43 gives "3", then "12",
	                    // then "34", for "31234".
	                    for (int i=1; i <= value && i < data.length; i++) {
	                        d1 = data[i] & 0xF;
	                        if(i != 1) {
	                            if(d1 <= 9) 
	                            	sb.append((char)('0' + d1));
	                            else
	                                break;
	                        }
	                        d2 = (data[i] & 0xF0) >> 4;
	                        if(d2 <= 9)
	                        	sb.append((char)('0' + d2));
	                        else
	                            break;                    
	                    }
	    			}
		            ret = new String(sb);
				  		    		
					break ;
				}

				case NV_HS_USB_CURRENT_COMPOSITION_I:
				case NV_SYS_SW_VER_I:
				case NV_SW_VERSION_INFO_I: {
					int countRead = -1;
					countRead = client.getInputStream().read(buffer, 0, buffer.length);
					if(countRead < 0) break;
			    	data = new byte[countRead];
					System.arraycopy(buffer, 0, data, 0, countRead); 
					
				    // The bytes are decoded with the default charset, including any padding that
				    // was received.
				    ret = new String(data);	    		
					break ;
				}
				
				case NV_FACTORY_DATA_1_I:
				case NV_FACTORY_DATA_2_I:
				case NV_FACTORY_DATA_3_I:        	
				case NV_OEM_ITEM_1_I:
				case NV_OEM_ITEM_2_I:
				case NV_OEM_ITEM_3_I:
				case NV_OEM_ITEM_4_I:
				case NV_OEM_ITEM_5_I:
				case NV_OEM_ITEM_6_I:
				case NV_OEM_ITEM_7_I:
				case NV_OEM_ITEM_8_I: {
					int countRead = -1;
					countRead = client.getInputStream().read(buffer, 0, buffer.length);
					if(countRead < 0) break;
			    	data = new byte[countRead];
					System.arraycopy(buffer, 0, data, 0, countRead);
					
					ret = new String(data);					
					
					break;
				}

				case NV_MEID_I: {
					int countRead = -1;
					countRead = client.getInputStream().read(buffer, 0, buffer.length);
					if(countRead < 0) break;
			    	data = new byte[countRead];
					System.arraycopy(buffer, 0, data, 0, countRead); 
					
					// The first 7 bytes are reversed before the hex conversion, so 01..07 are
					// converted in the order 07..01.
					if(data.length >=7) {
						byte[] data1 = new byte[7];
						byte[] data2 = new byte[7];
						System.arraycopy(data, 0, data1, 0, 7); 
                      
						for(int i=0; i<7; i++) 
							data2[i] = data1[7-i-1];
					
						ret = OdmUtil.bytesToHexString(data2); 
					}
					break ;
				}	             
			}
    	} catch(IOException ex){
    	}
    	
        Log.d(TAG, "doReadRec "+"nv_id: "+nv_id+", ret: "+ret);    			
        return ret;
    }
    
    private static boolean doWriteRec(LocalSocket client, int nv_id)
    {
    	boolean ret = false;
    	
    	// Only the status is read; write gets no data back.
    	byte[] buffer = new byte[BYTES_MAX_I];
    	int countRead1 = -1;
    	int ret1 = -1;
    	
    	try {
    		
			countRead1 = client.getInputStream().read(buffer, 0, 4);
			if(countRead1 < 0) countRead1 = 0;
			if(countRead1 == 4){
				int b0 = buffer[0]&0xFF;
				int b1 = buffer[1]&0xFF;
				int b2 = buffer[2]&0xFF;
				int b3 = buffer[3]&0xFF;	    			
				ret1 = (b0 << 24) | (b1 << 16) | (b2 << 8) | b3;
			}   	
    	
			byte[] data = new byte[countRead1];
			System.arraycopy(buffer, 0, data, 0, countRead1); 
			
			Log.d(TAG, "doWriteRec "+"buffer: " + OdmUtil.bytesToHexString(data));    
			Log.d(TAG, "doWriteRec "+"countRead1: " + countRead1);    			
			Log.d(TAG, "doWriteRec "+"ret1: " + ret1);    			
    		
			if(ret1 != -1) ret = true;
    	} catch(IOException ex){
    	}
    	
        Log.d(TAG, "doWriteRec "+"nv_id: " + nv_id + ", ret: " + ret);    			
        return ret;
    }
    
	/**
	 * Writes each byte as two lowercase hex digits and joins them with ':', last byte first when
	 * the flag is set. Masking after the shift keeps negative bytes in range, so {0x0a,
	 * (byte)0xff} gives "0a:ff", or "ff:0a" when reversed. An empty array gives "".
	 */
	public static String bytesToMacAddrString(byte[] bytes, boolean reverser_endian){
		if (bytes == null) {
            return null;
        }
		
		final char[] hexArray = "0123456789abcdef".toCharArray();
		final char divider=':';
		
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		if(reverser_endian){
			for(int j=bytes.length-1; j >= 0; j--) {
				sb.append(hexArray[(bytes[j] >> 4) & 0xf]);
        		sb.append(hexArray[bytes[j] & 0xf]);
        		if(j > 0)
        			sb.append(divider);
			}
		} else {
			for(int j=0; j<bytes.length; j++) {
				sb.append(hexArray[(bytes[j] >> 4) & 0xf]);
        		sb.append(hexArray[bytes[j] & 0xf]);
        		if(j < bytes.length-1)
        			sb.append(divider);
			}        		
		}
		return new String(sb);
	}

    /**
     * Packs the value least significant byte first, the reverse of the status parsing above;
     * 0x01020304 becomes {04, 03, 02, 01}.
     */
    private static byte[] intToByteArray(int i)
    {
            byte[] abyte = new byte[4];
            abyte[0] = (byte)((i >> 0 * 8) & 0xFF);
            abyte[1] = (byte)((i >> 1 * 8) & 0xFF);
            abyte[2] = (byte)((i >> 2 * 8) & 0xFF);
            abyte[3] = (byte)((i >> 3 * 8) & 0xFF);
            return abyte;
    }    
}
