/*
 * Keeps fetched row buffers for a scrollable cursor within row, memory and disk limits read from
 * connection properties, and evicts the least recently added buffers when a limit is reached. Each
 * buffer is held in two structures at once. A TreeMap, ordered by the sentinel buffer's
 * comparator, is used by searchRow and update to find buffers. A circular doubly linked list hangs
 * off that same sentinel, newest first, and is used for eviction, teardown and verify. The running
 * totals must equal the sums over that list, which verify recomputes after every update. A temp
 * directory made in initialize holds disk-backed buffers, and close or finalize releases
 * everything once.
 */
package com.rs.u2.jdbc;

import java.io.File;
import java.util.TreeMap;

public class UniJDBCFetchBufferCache
	{
	/**
	 * Maps each buffer to itself, so a probe key returns the stored buffer; ordering and matching
	 * come from the comparator given in initialize.
	 */
	private TreeMap _bufferTree;
	/**
	 * Sentinel of the circular list: getNext is the most recently added buffer and getPrev is the
	 * next eviction victim; the list is empty when both point back to the sentinel.
	 */
	private UniJDBCFetchBuffer _headerLRU;
	private int _totalBuffers;
	private int _totalRows;
	private long _totalMemoryUsed;	// bytes
	private long _totalDiskUsed;	// bytes
	/**
	 * For these limits -1 means unlimited, which is also the result of a missing or non-numeric
	 * property; the two byte limits are read as kilobytes.
	 */
	private int _maxRows;
	private long _maxMemoryUsage;	// bytes
	private long _maxDiskUsage;		// bytes
	private File _mainDir;
	private final String PropMaxRows = new String("SCC_MAXROWS");
	private final String PropMaxMem = new String("SCC_MAXMEM");
	private final String PropMaxDisk = new String("SCC_MAXDISK");
	private final String PropTmpDir = new String("SCC_TMP");
	/**
	 * Reused probe key for searchRow; it is shared mutable state, which is why searchRow must stay
	 * synchronized.
	 */
	private UniJDBCFetchBuffer _tmpNode;
	/**
	 * Makes destroy run only once, even though both close and finalize call it.
	 */
	private boolean _deleted = false;

	public UniJDBCFetchBufferCache(UniJDBCProperties props) throws Exception
		{
		initialize(props);
		}

	protected void finalize()
		{
		destroy();
		}

	/**
	 * Walks the list from the sentinel and releases each buffer, ignoring failures so that one bad
	 * buffer does not stop the rest; File.delete removes the directory only if it is empty by
	 * then.
	 */
	private void destroy()
		{
		if (_deleted != false)
			return;
		_deleted = true;
		UniJDBCFetchBuffer buf = _headerLRU.getNext();
		while (buf != _headerLRU)
			{
			try
				{
				buf.destroy();
				}
			catch (Exception e)
				{
				/* ignore */
				}
			buf = buf.getNext();
			}
		try
			{
			if (_mainDir != null)
				{
				_mainDir.delete();
				}
			}
		catch (Exception e)
			{
			/* ignore */
			}
		}

	public void close()
		{
		destroy();
		}

	private void initialize(UniJDBCProperties props) throws Exception
		{
		_headerLRU = new UniJDBCFetchBuffer();
		// The sentinel doubles as the TreeMap comparator, so UniJDBCFetchBuffer must implement
		// Comparator.
		_bufferTree = new TreeMap(_headerLRU);
		_tmpNode = new UniJDBCFetchBuffer();
		_totalBuffers = 0;
		_totalRows = 0;
		_totalMemoryUsed = 0;
		_totalDiskUsed = 0;
		_maxRows = -1;
		String tmpstr = props.getProperty(PropMaxRows);
		if (tmpstr != null && tmpstr.length() > 0)
			{
			try
				{
				_maxRows = Integer.parseInt(tmpstr);
				}
			catch (NumberFormatException e)
				{
				_maxRows = -1;
				}
			}
		_maxMemoryUsage = -1;
		tmpstr = props.getProperty(PropMaxMem);
		if (tmpstr != null && tmpstr.length() > 0)
			{
			try
				{
				// The property is in kilobytes, so SCC_MAXMEM=64 gives 65536 bytes.
				_maxMemoryUsage = Long.parseLong(tmpstr) * 1024;
				}
			catch (NumberFormatException e)
				{
				_maxMemoryUsage = -1;
				}
			}
		_maxDiskUsage = -1;
		tmpstr = props.getProperty(PropMaxDisk);
		if (tmpstr != null && tmpstr.length() > 0)
			{
			try
				{
				_maxDiskUsage = Long.parseLong(tmpstr) * 1024;
				}
			catch (NumberFormatException e)
				{
				_maxDiskUsage = -1;
				}
			}
		// A disk limit of zero means buffers never go to disk, so no temp directory is made and
		// getFetchBufferTmpFile returns null.
		if (_maxDiskUsage == 0)
			{
			_mainDir = null;
			return;
			}

		// create temporary directory
		File dir = null;
		File tmp = null;
		tmpstr = props.getProperty(PropTmpDir);
		if (tmpstr != null && tmpstr.length() > 0)
			{
			dir = new File(tmpstr);
			if (!dir.exists())
				{
				throw new Exception("Unable locate '" + tmpstr + "'");
				}
			}
		// createTempFile reserves a unique name, which is deleted and recreated as a directory;
		// another process can take the name in between, so up to 10 attempts are made before
		// giving up.
		for (int i = 0; i < 10; i++)
			{
			if (dir == null)
				{
				tmp = File.createTempFile("u2sc", ".sc");
				}
			else
				{
				tmp = File.createTempFile("u2sc", ".sc", dir);
				}
			if (tmp.delete() == false)
				{
				throw new Exception("Unable to delete the temp-file for creating scrollable cursor dir.");
				}
			// mkdir
			// if succeed, directory is created.
			// if failed, pray that the same objeect-name is not created by others in the mean time.
			if (tmp.mkdir() == true)
				{
				break;
				}
			tmp = null;
			}
		if (tmp == null)
			{
			throw new Exception("Unable to create the temp-dir for the scrollable cursor.");
			}
		_mainDir = tmp;
		}

	/**
	 * Names a buffer's spill file inside the cache directory, so index 7 gives "7.sb"; returns
	 * null when disk use is disabled.
	 */
	File getFetchBufferTmpFile(int index)
		{
		if (_mainDir == null)
			{
			return null;
			}
		String f = (index) + ".sb";
		return new File(_mainDir, f);
		}

	public synchronized UniJDBCFetchBuffer searchRow(int stRow)
		{
		// The comparator decides which stored buffer, if any, equals a probe keyed by (stRow, 1).
		_tmpNode.changeKey(stRow, 1);
		return (UniJDBCFetchBuffer)_bufferTree.get(_tmpNode);
		}

	public synchronized boolean update(UniJDBCFetchBuffer buf)
		{
		UniJDBCFetchBuffer rmBuf;
		// Removes and releases every stored buffer that compares equal to the incoming one, so the
		// tree never holds two matching buffers and the totals stay exact.
		while ((rmBuf = (UniJDBCFetchBuffer)_bufferTree.remove(buf)) != null)
			{
			removeBufferFromLRU(rmBuf, true);
			}

		int numRows = buf.getRows();
		int memUsed = buf.getMemoryUsage();
		int diskUsed = buf.getDiskUsage();

		// maintain the max rows constraint
		while (_maxRows > 0 && numRows + _totalRows > _maxRows)
			{
			if (removeLastLRUBuffer() == false)
				break;
			}
		// decide whether the buffer is kept in memory (109) or on disk (100)
		int rs = 0;
		// Tries memory first, then disk, evicting the list tail between tries. For example, with a
		// 1024-byte memory limit, 800 bytes in use and a 300-byte buffer, 1100 exceeds the limit,
		// so the buffer goes to disk when disk is unlimited. A memory limit of zero never matches
		// the memory branch. When nothing is left to evict, the buffer stays in memory.
		while (rs == 0)
			{
			if (_maxMemoryUsage < 0)
				{
				// no memory limit
				rs = 109;
				break;
				}
			else if (_maxMemoryUsage > 0 && memUsed + _totalMemoryUsed <= _maxMemoryUsage)
				{
				// fits in memory
				rs = 109;
				break;
				}
			else if (_maxDiskUsage < 0)
				{
				// use disk whenever needed.
				rs = 100;
				break;
				}
			else if (_maxDiskUsage > 0 && diskUsed + _totalDiskUsed <= _maxDiskUsage)
				{
				// use disk whenever needed.
				rs = 100;
				break;
				}
			// free the least recently used buffer and retry
			if (removeLastLRUBuffer() == false)
				{
				rs = 109;
				break;
				}
			}
		try {
			if (rs == 109)
				{
				buf.load();
				}
			else
				{
				buf.save();
				}
			} catch (Exception e) {}
		_bufferTree.put(buf, buf);
		// Linking right after the sentinel makes this buffer the newest, so it is evicted last.
		_headerLRU.linkNext(buf);
		_totalRows += numRows;
		// The totals are read after load or save, from getMemoryUsed and getDiskUsed, while the
		// placement check above used getMemoryUsage and getDiskUsage.
		_totalMemoryUsed += buf.getMemoryUsed();
		_totalDiskUsed += buf.getDiskUsed();
		_totalBuffers++;
		buf.verify();
		// With a null argument, verify prints its report only when it finds an inconsistency.
		verify(null);
		return true;
		}

	private void removeBufferFromLRU(UniJDBCFetchBuffer buf, boolean freeResource)
		{
		// Subtracts the same getters that update added, so these values must not change while the
		// buffer is cached, or the totals drift.
		int n = buf.getRows();
		_totalRows -= n;
		n = buf.getMemoryUsed();
		_totalMemoryUsed -= n;
		n = buf.getDiskUsed();
		_totalDiskUsed -= n;
		_totalBuffers--;
		buf.removeFromChain();
		if (freeResource != false)
			{
			try {
				buf.destroy();
				} catch (Exception e) {}
			}
		}

	private boolean removeLastLRUBuffer()
		{
		// The sentinel's previous node is the least recently added buffer; returns false on an
		// empty list, which ends the eviction loops in update.
		UniJDBCFetchBuffer buf = _headerLRU.getPrev();
		if (buf == _headerLRU)
			{
			return false;
			}
		return _removeBuffer(buf, true);
		}

	private boolean _removeBuffer(UniJDBCFetchBuffer buf, boolean freeResource)
		{
		// A buffer that is not in the tree is left alone, with its counters untouched.
		if (_bufferTree.remove(buf) == null)
			{
			return false;
			}
		removeBufferFromLRU(buf, freeResource);
		return true;
		}

	public boolean removeBuffer(UniJDBCFetchBuffer buf)
		{
		// Unregisters the buffer without destroying it, so the caller keeps ownership of its
		// memory and files.
		return _removeBuffer(buf, false);
		}

	/**
	 * Recomputes buffer count, rows and byte totals by walking the list, then compares them with
	 * the running totals and the limits. Each mismatch appends a starred line and adds one to the
	 * returned count. A caller-supplied StringBuffer always receives the full report.
	 */
	public int verify(StringBuffer errorMsg)
		{
		int totalRows = 0;
		int totBufs = 0;
		int totMem = 0;
		int totDisk = 0;
		long totalMemoryUsed = 0;
		long totalDiskUsed = 0;
		boolean display = false;
		if (errorMsg == null)
			{
			errorMsg = new StringBuffer();
			display = true;
			}

		UniJDBCFetchBuffer buf = _headerLRU.getNext();
		while (buf != _headerLRU)
			{
			totBufs++;
			long memUsed = buf.getMemoryUsed();
			if (memUsed != 0)
				{
				totMem++;
				totalMemoryUsed += memUsed;
				}
			long diskUsed = buf.getDiskUsed();
			if (diskUsed != 0)
				{
				totDisk++;
				totalDiskUsed += diskUsed;
				}
			totalRows += buf.getRows();
			buf = buf.getNext();
			}

		int errcnt = 0;
		// check if # of buffers looks right
		errorMsg.append("cache-info:\n");
		errorMsg.append("totalBuffers   :").append(_totalBuffers).append("(").append(totMem).append("M+").append(totDisk).append("D)\n");
		if (totBufs != _totalBuffers)
			{
			errorMsg.append("****wrong _totalBuffers vs totBufs:" + totBufs + "\n");
			errcnt++;
			}
		// Each buffer should use memory or disk but not both, so a buffer with both or neither
		// breaks this sum.
		if (totBufs != totMem + totDisk)
			{
			errorMsg.append("****totBufs(" + totBufs + ") != (" + totMem + "M + " + totDisk + "D)\n");
			errcnt++;
			}
		errorMsg.append("totalRows      :").append(_totalRows).append("\n");
		if (totalRows != _totalRows)
			{
			errorMsg.append("****incorrect _totalRows vs totRows:" + totalRows + "\n");
			errcnt++;
			}
		if (_maxRows > 0) {
			if (_totalRows > _maxRows) {
			errorMsg.append("****MaxRows violation - _maxRows:" + _maxRows + "\n");
			errcnt++;
				}
			}
		errorMsg.append("totalMemoryUsed:").append(_totalMemoryUsed).append("\n");
		if (totalMemoryUsed != _totalMemoryUsed)
			{
			errorMsg.append("****incorrect _totalMemoryUsed vs totMems:" + totalMemoryUsed + "\n");
			errcnt++;
			}
		if (_maxMemoryUsage >= 0) {
			if (_totalMemoryUsed > _maxMemoryUsage) {
			errorMsg.append("****MaxMemoryUsage violation - _maxMemoryUsage:" + _maxMemoryUsage + "\n");
			errcnt++;
				}
			}
		errorMsg.append("totalDiskUsed  :").append(_totalDiskUsed).append("\n");
		if (totalDiskUsed != _totalDiskUsed)
			{
			errorMsg.append("****Incorrect _totalDiskUsed vs totDisk:" + totalDiskUsed + "\n");
			errcnt++;
			}
		if (_maxDiskUsage >= 0) {
			if (_totalDiskUsed > _maxDiskUsage) {
			errorMsg.append("****MaxDiskUsage violation - _maxDiskUsage:" + _maxDiskUsage + "\n");
			errcnt++;
				}
			}
		if (display != false && errcnt != 0)
			{
			System.out.println(errorMsg.toString());
			}
		return errcnt;
		}
	}
