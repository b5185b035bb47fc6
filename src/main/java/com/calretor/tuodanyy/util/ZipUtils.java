/*
 * Extracts each entry of a zip file under a destination directory, creating folders as needed and
 * copying file contents in 1 KB chunks. Every entry path is resolved through a check that rejects
 * names landing outside the destination.
 */
package com.calretor.tuodanyy.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {
	
	
	/**
	 * @description:解压缩到指定目录
	 *
	 */
	public static void unzip(File zipFile,String descDir) throws IOException{
        ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipFile));//输入源zip路径  
        ZipEntry zipEntry;
        try {
        while ((zipEntry = zipInputStream.getNextEntry()) != null){  
            String zipEntryName = zipEntry.getName();  
            if (zipEntry.isDirectory()) {  
                // Strips the trailing slash of a directory entry, so "img/" becomes "img".
                zipEntryName=zipEntryName.substring(0,zipEntryName.length()-1);
                File directory = resolveEntry(descDir, zipEntryName);  
                directory.mkdirs();  
            } else {  
                File theFile = resolveEntry(descDir, zipEntryName);//输出目的路径  
                // The parent directories are created because the archive may list a file without a
                // separate entry for its folder.
                theFile.getParentFile().mkdirs();
                theFile.createNewFile();  
                FileOutputStream  fos= new FileOutputStream(theFile);  
                try {
                int bytesRead;
                byte[] buffer=new byte[1024];
                // On a ZipInputStream, read returns -1 at the end of the current entry rather than
                // the whole archive, so this loop copies exactly one entry.
                while((bytesRead = zipInputStream.read(buffer))!=-1)
				{
										
					fos.write(buffer,0,bytesRead);
					fos.flush();
				}
				} finally {
				fos.close();
				}
            }   
        }
        } finally {
        zipInputStream.close();  		
        }
	}
	
	private static File resolveEntry(String descDir, String entryName) throws IOException {
		// Both paths are canonicalized, which resolves ".." segments and symbolic links before
		// comparing. For example, descDir "/data/out" with entry "../x" resolves to "/data/x",
		// fails the test and throws.
		File base = new File(descDir + File.separator).getCanonicalFile();
		File target = new File(descDir + File.separator + entryName);
		String basePath = base.getPath();
		// Appending the separator keeps a sibling such as "/data/outer" from passing as a child of
		// "/data/out".
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		String targetPath = target.getCanonicalPath();
		if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
			throw new IOException("Zip entry is outside of the target directory: " + entryName);
		}
		return target;
	}
	
}
