/*
 * Computes a content hash for a file in blocks of 1 << 22 bytes (4 MiB). A file of at most one
 * block hashes to one fixed prefix byte plus the SHA-1 of its content. A larger file gets a
 * different prefix byte plus the SHA-1 of its concatenated per-block SHA-1 digests. The 21 bytes
 * are Base64-encoded with '/' and '+' swapped for '_' and '-', and any failure yields null plus an
 * optional toast.
 */
package util.data;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import org.apache.commons.codec.binary.Base64;

import service.BackgroundService;

import util.DataHelper;
import util.ToastHelper;

public class QiniuHashCalculator
{
	/**
	 * Rounds up to whole blocks: 4194304 bytes gives 1, 4194305 gives 2, and an empty file gives
	 * 0, which takes the single-block path.
	 */
	private static long BlockCount(long fsize)
	{
		int BLOCK_BITS = 22;
		int BLOCK_MASK = (1 << BLOCK_BITS) - 1;
		return (fsize + BLOCK_MASK) >> BLOCK_BITS;
	}

	/**
	 * Padding '=' is kept, but with the 21-byte input that both callers pass, the result is 28
	 * characters with no padding.
	 */
	private static String encode(byte[] buffer)
	{
		String shaString = new String(Base64.encodeBase64(buffer));
		String ret = shaString;
		if (!DataHelper.IsEmpty(shaString))
		{
			StringBuffer sb = new StringBuffer();
			for (int i = 0, len = shaString.length(); i < len; i++)
			{
				char ch = shaString.charAt(i);
				if ('/' == ch)
				{
					sb.append('_');
				}
				else if ('+' == ch)
				{
					sb.append('-');
				}
				else
				{
					sb.append(ch);
				}
			}
			ret = sb.toString();
		}
		return ret;
	}

	private static MessageDigest cal_sha1(InputStream fis)
	{
		MessageDigest SHA1er = null;
		byte[] buffer = new byte[1024];
		int BLOCK_SIZE = 1 << 22;
		int numRead = 0;
		try
		{
			int sum = 0;
			SHA1er = MessageDigest.getInstance("SHA-1");
			// Reads until the stream ends or at least 4 MiB has been digested, leaving the stream
			// where the next block starts; since 4194304 is a multiple of 1024, full reads stop
			// exactly on the boundary.
			while ((numRead = fis.read(buffer)) > 0)
			{
				SHA1er.update(buffer, 0, numRead);
				sum += numRead;
				if (sum >= BLOCK_SIZE)
					break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return SHA1er;
	}

	public static String cal_qiniu_hash(String fileName)
	{
		return cal_qiniu_hash(fileName, true);
	}

	public static String cal_qiniu_hash(String fileName, boolean noticeWhenFailed)
	{
		/** 1 prefix byte + 20-byte SHA-1 */
		final int BLOCK_SIZE = 20 + 1;
		String qiniu_hash = null;
		try
		{
			File f = new File(fileName);
			long FileSize = f.length();
			long SHA1blockCnt = BlockCount(FileSize);
			if (SHA1blockCnt > 1)
			{
				// 1.得到多个CONTENT_BLOCK的SHA1
				InputStream fis = new FileInputStream(fileName);
				byte[] ret = new byte[BLOCK_SIZE];
				byte[] rec = new byte[(int) SHA1blockCnt * 20];
				int cnt = 0;
				ret[0] = (byte) 0x96;
				for (int n = 0; n < SHA1blockCnt; n++)
				{
					// Each call consumes the next block from the shared stream, so blocks are
					// hashed in file order; a null digester throws here, and the outer catch turns
					// that into a null result.
					MessageDigest SHA1er = cal_sha1(fis);
					byte[] tmp = SHA1er.digest();
					for (int i = 0; i < 20; i++)
					{
						rec[cnt++] = tmp[i];
					}
				}
				fis.close();

				// 2.合并所有SHA1求最终SHA1
				MessageDigest SHA1er = MessageDigest.getInstance("SHA-1");
				SHA1er.update(rec, 0, (int) SHA1blockCnt * 20);
				byte[] tmp = SHA1er.digest();
				for (int i = 0; i < 20; i++)
				{
					ret[i + 1] = tmp[i];
				}
				qiniu_hash = encode(ret);
			}
			else
			{
				InputStream fis = new FileInputStream(fileName);
				MessageDigest SHA1er = cal_sha1(fis);
				fis.close();
				byte[] res = null;
				if (SHA1er != null)
				{
					res = SHA1er.digest();
					byte[] last = new byte[BLOCK_SIZE];
					last[0] = 0x16;
					for (int i = 0; i < 20; i++)
					{
						last[i + 1] = res[i];
					}
					qiniu_hash = encode(last);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (qiniu_hash == null && noticeWhenFailed)
		{
			ToastHelper.SendToastMessage(BackgroundService.message_queue, "读取文件失败");
		}

		return qiniu_hash;
	}

}
