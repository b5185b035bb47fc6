/*
 * Copies a file to another path in chunks and prints the running byte count. A missing source does
 * nothing, and any failure is only printed, so the caller gets no result to check.
 */
package com.calretor.tuodanyy.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/** 文件拷贝工具类
 * 
 */
public class FileCopier {
	
	/** 复制文件
	 * @param sourcefile 源文件路径
	 * @param targetFile 目标文件路径
	 */
	public static void copyFile(String sourcefile,String targetFile){  
		  
        FileInputStream input = null;  
  
        FileOutputStream output = null;  
        try {  
            File file = new File(sourcefile);  
            if(file.exists()){  
            input = new FileInputStream(sourcefile);  
                // Opening the output creates the target or truncates it, so an existing target is
                // overwritten.
                output = new FileOutputStream(targetFile);  
                // Each read may fill less than the 1444-byte buffer, so only len bytes are
                // written.
                byte[] b = new byte[1444];  
                int len;  
                int copiedBytes = 0;  
                while ((len = input.read(b)) != -1) {  
                    copiedBytes += len;  
  
                    System.out.println(copiedBytes);  
                    output.write(b, 0, len);  
                }  
                // Streams closed here are closed again in finally, which has no further effect.
                // The finally pass is what closes them after a failure mid-copy.
                input.close();  
                output.close();  
            }else{  
                input = null;  
                output = null;  
            }  
  
        } catch (Exception e) {  
        	System.out.println("保存失败");
            e.printStackTrace();  
        } finally {  
            if (input != null) {  
                try {  
                    input.close();  
                } catch (IOException e) {  
                    e.printStackTrace();  
                }  
            }  
  
            if (output != null) {  
                try {  
                    output.close();  
                } catch (IOException e) {  
                    e.printStackTrace();  
                }  
            }  
        }  
    } 

}
