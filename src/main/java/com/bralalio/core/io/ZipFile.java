/*
 * Packs files under a root directory into a zip archive whose entry names are relative to that
 * root, and extracts an archive into a target directory. zip checks that every given file lies
 * within the root, expands directories into the files beneath them, and streams each file into its
 * own entry. unzip recreates file entries under the target and refuses any whose resolved path
 * leaves it. Both use one buffered copy loop that leaves closing to the caller.
 */
package com.bralalio.core.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class ZipFile {
	private ZipFile() {
	}

	private static final int DEFAULT_BUFFER_SIZE = 4096;

	/**
	 * 将输入流的数据抄送到输出流中，读取的时候采用一个buffer，不断从InputStream中读入数据，
	 * 读完后，就写入OutputStream中。
	 */
	private static void copy(InputStream input, OutputStream output)
			throws IOException {
		byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
		int n = 0;
		// read returns -1 at end of stream; on a ZipInputStream that is the end of the current
		// entry, so unzip calls this once per entry.
		while (-1 != (n = input.read(buffer))) {
			output.write(buffer, 0, n);
		}
	}

	/**
	 * rootDir must end with a separator, so for root /data and file /data/a/b.txt the substring
	 * gives "a/b.txt" with no leading separator.
	 */
	private static void zipFileArray(String rootDir, File dest,
			List<File> srcFileList) throws IOException {
		// 创建压缩文件的输出流
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(dest));
		try {
			for (int i = 0; i < srcFileList.size(); i++) {
				// 依次取出待压缩的文件
				File file = srcFileList.get(i);

				// 得到相对路径
				String entryName = file.getAbsolutePath().substring(
						rootDir.length());

				// 创建一个压缩条目
				ZipEntry entry = new ZipEntry(entryName);
				// putNextEntry closes any previous entry before this file's bytes are written.
				zos.putNextEntry(entry);

				FileInputStream fis = null;
				try {
					// 创建输入流
					fis = new FileInputStream(file);

					// 将文件的内容拷贝到压缩输出流中
					copy(fis, zos);
				} finally {
					if (fis != null) {
						fis.close();
					}
				}
			}
		} finally {
			// Closing the stream also writes the archive's trailing directory, so the zip is
			// complete only after this.
			if (zos != null) {
				zos.flush();
				zos.close();
			}
		}
	}

	private static void collectFilesAsList(File[] srcFileArray,
			List<File> targetList) {
		for (int i = 0; i < srcFileArray.length; i++) {
			File file = srcFileArray[i];
			// A directory contributes only the regular files beneath it at any depth, so empty
			// directories get no entry; items that are neither files nor directories are skipped.
			if (file.isDirectory()) {
				collectFilesAsList(file.listFiles(), targetList);
			} else if (file.isFile()) {
				targetList.add(file);
			}
		}
	}

	private static void checkArguments(File dest, File rootDir,
			List<File> srcFileList) {
		if (!rootDir.isDirectory()) {
			throw new IllegalArgumentException(
					"rootDir must be a directory!'");
		}
		String rootPath = rootDir.getAbsolutePath();
		for (int i = 0; i < srcFileList.size(); i++) {
			File file = srcFileList.get(i);
			// The separator suffix stops a sibling such as /data2 from passing as inside /data;
			// the root itself is allowed, and then its whole contents are zipped.
			if (!file.getAbsolutePath().equals(rootPath)
					&& !file.getAbsolutePath().startsWith(rootPath + File.separator)) {
				throw new IllegalArgumentException("file '"
						+ file.getAbsolutePath()
						+ "' is not in the directory '" + rootPath + "'!");
			}
		}
	}

	public static void zip(File dest, File rootDir, List<File> srcFileList)
			throws IOException {
		// Validation runs on the caller's list before directories are expanded.
		checkArguments(dest, rootDir, srcFileList);
		List<File> fileList = new ArrayList<File>();
		collectFilesAsList(srcFileList .toArray(new File[0]), fileList);
		zipFileArray(rootDir.getAbsolutePath() + File.separator, dest, fileList);
	}

	public static void unzip(File src, File dest) throws IOException {
		// 实例化一个文件压缩输入流
		InputStream zipStream = new FileInputStream(src);
		// 压缩输入流
		ZipInputStream zis = new ZipInputStream(zipStream);
		FileOutputStream fos =null;
		try {
			// 实例化压缩实体
			ZipEntry entry;
			// Directory entries are skipped; the needed folders are created from each file's
			// parent instead.
			while ((entry = zis.getNextEntry()) != null) {
				if (!entry.isDirectory()) {
					// 实例化解压后的目标文件
					File newFile = new File(dest, entry.getName());
					// 目标文件必须位于解压目录之内
					if (!newFile.getCanonicalPath().startsWith(dest.getCanonicalPath() + File.separator)) {
						// Canonical paths resolve names such as "../x", so this check sees the
						// real target location before anything is written.
						throw new IOException("entry is outside of the target directory: " + entry.getName());
					}

					// 如果父目录不存在，就先创建它
					File newParentFile = newFile.getParentFile();
					if (!newParentFile.exists()) {
						newParentFile.mkdirs();
					}
					fos = new FileOutputStream(newFile);

					// 将压缩文件的中的内容拷贝到目标文件中
					copy(zis, fos);
					// Setting fos to null after closing keeps the finally block from closing the
					// same stream a second time.
					fos.close();
					fos = null;
				}

				zis.closeEntry();
			}
		} finally {
			if (fos != null) {
				fos.close();
			}
			if(zis!=null){
				zis.close();
			}
			if(zipStream!=null){
				zipStream.close();
			}
		}
	}

}
