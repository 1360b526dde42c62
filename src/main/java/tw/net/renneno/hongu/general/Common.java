/*
 * Groups file helpers: recursive directory deletion, suffix-based checks for file type and Office
 * MIME type, and decryption of ".enc" files into plain copies. Decryption runs decryptAllFile →
 * decryptRecursive → decryptFile → decrypt, and each plaintext is written beside its source
 * without the suffix. decryptFile builds its AES key from the "deviceuid" value in the
 * "Preference" shared preferences, which DeviceManager.getDeviceInfo stores, so that call has to
 * come first. Every suffix check lowercases the path, so case is ignored.
 */
package tw.net.renneno.hongu.general;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Common {
	/**
	 * Created on the first getInstance call and returned on every later call.
	 */
	private static Common self=null;

	public static Common getInstance(){
		if (self==null){
			self =new Common();
		}
		return self;
	}

	/**
	 * 遞迴刪除資料夾及其內容
	 *
	 */
	public void deleteRecursive(File fileOrDirectory) { 
		String TAG = "DeleteRecursive";
		File temp;
		// Only a directory is handled; a plain file passed in is left untouched. Children go first
		// so the final delete acts on an emptied directory.
		if (fileOrDirectory.isDirectory()) { 
			String [] filelist = fileOrDirectory.list();
			for (int i = 0; i < filelist.length; i++) { 
				temp = new File(fileOrDirectory, filelist[i]);
				if (temp.isDirectory()) {
					Log.d(TAG,"Recursive Call" + temp.getPath()); 					
					this.deleteRecursive(temp);
				}
				else {
					Log.d(TAG,"Delete File" + temp.getPath()); 
					// A failed delete is only logged; the loop goes on, and the parent's delete
					// below then finds the directory still holding that file.
					boolean deleted = temp.delete();					
					if (!deleted) {
						Log.d(TAG,"DELETE FAIL"); 
					}
				}
			}
			fileOrDirectory.delete(); 
		} 
	} 

	/**
	 * 取得Office的副檔名 
	 *
	 */
	public String getFileExtendName(String path) {
		// Returns the matching suffix in lower case, e.g. "Report.DOCX" gives ".docx", and an
		// empty string when nothing matches. Testing ".doc" before ".docx" causes no clash because
		// "x.docx" does not end with ".doc".
		String extendName = "";
		if (path.toLowerCase().endsWith(".pdf")) {
			extendName = ".pdf";
		} else if (path.toLowerCase().endsWith(".doc")) { 
			extendName = ".doc";
		} else if (path.toLowerCase().endsWith(".docx")) {
			extendName = ".docx";
		} else if (path.toLowerCase().endsWith(".ppt")) {
			extendName = ".ppt";
		} else if (path.toLowerCase().endsWith(".pptx")) {
			extendName = ".pptx";
		} else if (path.toLowerCase().endsWith(".xls")) {
			extendName = ".xls";
		} else if (path.toLowerCase().endsWith(".xlsx")) {
			extendName = ".xlsx";
		} else if (path.toLowerCase().endsWith(".pps")) {
			extendName = ".pps";
		} else if (path.toLowerCase().endsWith(".ppsx")) {
			extendName = ".ppsx";
		}
		return extendName;
	}

	/**
	 * 是否為Video檔 
	 *
	 */
	public boolean isVideoFile(String path) {
		// Matches on the suffix only; the file's content is never read.
		if (path.toLowerCase().endsWith(".mp4") || path.toLowerCase().endsWith(".m3u8") || path.toLowerCase().endsWith(".3gp") || path.toLowerCase().endsWith(".mov")) {
			return true;
		}
		return false;
	}

	/**
	 * 是否為Audio檔 
	 *
	 */
	public boolean isAudioFile(String path) {
		if (path.toLowerCase().endsWith(".mp3") || path.toLowerCase().endsWith(".wav")) {
			return true;
		}
		return false;
	}

	public boolean isPictureFile(String path) {
		if (path.toLowerCase().endsWith(".jpg") || path.toLowerCase().endsWith(".jpeg") || path.toLowerCase().endsWith(".png") || path.toLowerCase().endsWith(".bmp") || path.toLowerCase().endsWith(".gif")) {
			return true;
		}
		return false;				
	}
	
	public String getOfficeMIMEType(String filePath) {
		// ".pps" shares the legacy PowerPoint type with ".ppt", while ".pdf", which
		// getFileExtendName accepts, gets an empty string here.
		String type = "";
		if (filePath.toLowerCase().endsWith(".doc")) {
			type = "application/msword";
		} else if (filePath.toLowerCase().endsWith(".docx")) {
			type = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
		} else if (filePath.toLowerCase().endsWith(".ppt") || filePath.toLowerCase().endsWith(".pps")) {
			type = "application/vnd.ms-powerpoint";
		} else if (filePath.toLowerCase().endsWith(".pptx")) {
			type = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
		} else if (filePath.toLowerCase().endsWith(".xls")) {
			type = "application/vnd.ms-excel";
		} else if (filePath.toLowerCase().endsWith(".xlsx")) {
			type = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
		} else if (filePath.toLowerCase().endsWith(".ppsx")) {
			type = "application/vnd.openxmlformats-officedocument.presentationml.slideshow";
		}		
		
		return type;
	}
	
	public void decryptAllFile(Context context, String filePath) {
		File targetDir = new File(filePath);
		decryptRecursive(targetDir);
	}	
 	
	public void decryptRecursive(File f) {
		// decrypt the files
		for (File file : f.listFiles()) {
			if (file.isDirectory()) {
				decryptRecursive(file);
			} else {
				if (file.getPath().toLowerCase().endsWith(".enc")){
					decryptFile(file.getPath());
				}
			}
		}							    	
    }	
	
	public void decryptFile(String filePath) {
		try {
			// The key source is the "deviceuid" string saved by DeviceManager.getDeviceInfo.
			SharedPreferences GlobalVar = HonguActivity.getInstance().getSharedPreferences("Preference", Context.MODE_PRIVATE);
	        String DeviceUid = GlobalVar.getString("deviceuid", "");
			StringBuilder sb = new StringBuilder(DeviceUid);  
			// The id is reversed before hashing, e.g. "abc123" becomes "321cba".
			DeviceUid = sb.reverse().toString();			
	        String md5DeviceUid = doMD5toString(DeviceUid);
	        // doMD5toString already returns 16 characters, so this keeps all of them. Those 16 hex
	        // characters become 16 key bytes, which gives a 128-bit AES key.
	        md5DeviceUid = md5DeviceUid.substring(md5DeviceUid.length() - 16, md5DeviceUid.length());
			SecretKeySpec key = new SecretKeySpec(md5DeviceUid.getBytes(), "AES"); 		 		      
	       	// A file decrypts correctly only if it was encrypted with this same key, IV, CBC mode
	       	// and PKCS5 padding.
	       	IvParameterSpec ivSpec = new IvParameterSpec(new byte[]{0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15});                						
		    Cipher cipher_128 = Cipher.getInstance("AES/CBC/PKCS5Padding");
		    cipher_128.init(Cipher.DECRYPT_MODE, key, ivSpec);		    
		    decrypt(cipher_128, filePath);						
		} catch(IOException e) {					
			Log.e("decryptFile", "write decrypt file error: " + e.toString());
		} catch(NoSuchAlgorithmException e) {
			Log.e("decryptFile", "Exception: set decrypt Parameter error");
		} catch(NoSuchPaddingException e) {
			Log.e("decryptFile", "Exception: set decrypt Parameter error");
		} catch(InvalidAlgorithmParameterException e) {
			Log.e("decryptFile", "Exception: set decrypt Parameter error");
		} catch(InvalidKeyException e) {
			Log.e("decryptFile", "Exception: set decrypt Parameter error");
		}
	}
	
    /**
     * Streams the file through the cipher in 32 KB chunks and writes the plaintext to the same
     * path with a trailing ".enc" removed in any case, e.g. "docs/a.PDF.ENC" becomes "docs/a.PDF".
     * An existing file with that name is overwritten, and the source file is kept.
     */
    private static void decrypt(Cipher cipher, String filePath) throws IOException
    {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        CipherInputStream cis = null;
        try
        {
            fis = new FileInputStream(new File(filePath));
            cis = new CipherInputStream(fis, cipher);
            fos = new FileOutputStream(new File(filePath.replaceAll("(?i)\\.enc$", "")));
            byte[] b = new byte[32768];
            int i = cis.read(b);
            while (i != -1)
            {
                // Only i bytes are written, because the last chunk is usually shorter than the
                // buffer.
                fos.write(b, 0, i);
                i = cis.read(b);
            }
        }
        finally
        {
            // The null checks cover a constructor that threw before its stream was assigned.
            if (fos != null)
            {
                fos.flush();
                fos.close();
            }
            if (fis != null)
            {
                fis.close();
            }
            if (cis != null)
            {
                cis.close();
            }
        }
    }	
	
	/**
	 * Hashes the platform-default bytes of dataStr with MD5 and turns the 16-byte digest into 32
	 * uppercase hex characters. It returns the first 16, which cover the first 8 digest bytes.
	 */
	private static String doMD5toString(String dataStr) throws NoSuchAlgorithmException {
		MessageDigest m = MessageDigest.getInstance("MD5");
		m.update(dataStr.getBytes()); 
		String result = byteArrayToHex(m.digest());	
		
		return result.substring(0, 16);
	}
	
    /**
     * Each byte becomes two uppercase hex digits, high nibble first, so the result is twice the
     * array length.
     */
    public static String byteArrayToHex(byte[] ba) {
    	char[] hc = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
    	char[] hs = new char[ba.length << 1];
    	int i = 0;
    	for (byte b : ba) {
    		// The byte is sign-extended to int before the shift, and masking with 0xF keeps only
    		// its high nibble, e.g. byte 0xAB (-85) gives 'A' here and 'B' on the next line.
    		hs[i++] = hc[(b >>> 4) & 0xF];
    		hs[i++] = hc[b & 0xF];
    	}
    	return new String(hs);
    }		  
 	
}
