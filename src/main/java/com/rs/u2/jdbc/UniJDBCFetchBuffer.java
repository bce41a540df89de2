/*
 * Holds one block of fetched rows, a header byte array and a data byte array covering rows
 * _startRow to _startRow + _rows - 1, and can move that block to a temp file supplied by the
 * owning cache and back again. save() serializes both arrays and drops them from memory, and
 * load() restores them and deletes the file. preAccessHandling and postAccessHandling read the
 * arrays in only for the length of one access, so retrieveRow belongs between them. Buffers also
 * serve as nodes of a circular doubly linked chain and as a Comparator that orders them by row
 * range, with overlapping ranges counting as equal. Row, storage and flag methods are synchronized
 * on the buffer; chain links, size getters and compare are not.
 */
package com.rs.u2.jdbc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Comparator;

/**
 * Class to hold the downloaded fetch data in memory.
 */

public class UniJDBCFetchBuffer implements Comparator
{
    /**
     * save() asks this cache for the temp file, so the buffer needs a cache, from the six-argument
     * constructor or from updateInfo, before save() is called.
     */
    private UniJDBCFetchBufferCache _cache;
    /**
     * contains, compare and retrieveRow all work from _startRow and _rows.
     */
    private int _startRow;
    private int _rows;

    /**
     * Both arrays are null while the data lives only on disk; retrieveRow hands them to the
     * protocol as they are, so they must be in memory first.
     */
    private byte[] _headerBuffer;
    private byte[] _dataBuffer;
    private boolean _isLastBuffer;

    /**
     * Passed to the cache when asking for a temp file and included in the save() error text.
     */
    private int _fetchID;
    /**
     * Non-null exactly while a temp file holds the data; the usage getters and toString use it to
     * tell memory from disk.
     */
    private File _diskStorage;
    /**
     * Combined length of header and data, fixed in initialize and reported as both memory and disk
     * usage.
     */
    private int _resourceSize;

    /**
     * A lone buffer points to itself in both directions, so the chain is circular and its links
     * are never null.
     */
    private UniJDBCFetchBuffer _prev, _next;

    /**
     * Set when preAccessHandling had to read from disk, so postAccessHandling knows to drop the
     * arrays again.
     */
    private boolean _swappedIn;

    UniJDBCFetchBuffer()
    {
        _prev = _next = this;
    }

    /**
     * Sets only the range and leaves the arrays null; compare reads only _startRow and _rows, so a
     * buffer built with (42, 1) compares equal to any buffer holding row 42.
     */
    UniJDBCFetchBuffer( int startRow, int rows )
    {
        _prev = _next = this;
        _startRow = startRow;
        _rows = rows;
    }

    UniJDBCFetchBuffer( UniJDBCFetchBufferCache cache, int fetchID, int startRow, int rows, byte[] header, byte[] data )
    {
        initialize( cache, fetchID, startRow, rows, header, data );
    }

    /**
     * Header and data must be non-null, because their lengths are read here.
     */
    private void initialize( UniJDBCFetchBufferCache cache, int fetchID, int startRow, int rows, byte[] header, byte[] data )
    {
        _prev = _next = this;
        _cache = cache;
        _fetchID = fetchID;
        _startRow = startRow;
        _rows = rows;
        _headerBuffer = header;
        _dataBuffer = data;
        _diskStorage = null;
        _resourceSize = _headerBuffer.length + _dataBuffer.length;
    }

    /**
     * Builds a buffer with no cache, fetch ID 0 and start row 0; updateInfo can supply those
     * values.
     */
    UniJDBCFetchBuffer( int rows, byte[] headerBuffer, byte[] dataBuffer )
    {
        initialize( null, 0, 0, rows, headerBuffer, dataBuffer );
    }

    synchronized void updateInfo( UniJDBCFetchBufferCache cache, int fetchID, int startRow )
    {
        _cache = cache;
        _fetchID = fetchID;
        _startRow = startRow;
    }

    /**
     * Moves the range without touching the data, so contains and compare use the new key at once.
     */
    synchronized void changeKey( int startRow, int rows )
    {
        _startRow = startRow;
        _rows = rows;
    }

    /**
     * With startRow 10 and rows 5, rows 10 to 14 give true and row 15 gives false.
     */
    public synchronized boolean contains( int row )
    {
        if ( ( row >= _startRow ) && ( row < ( _startRow + _rows ) ) )
        {
            return true;
        }
        return false;
    }

    /**
     * Row just past the last one held: 15 in the example above.
     */
    public synchronized int getNextCursorStartRow()
    {
        return _startRow + _rows;
    }

    public synchronized boolean isLast()
    {
        return _isLastBuffer;
    }

    public synchronized void setIsLast( boolean b )
    {
        _isLastBuffer = b;
    }

    /**
     * Call before any use of the arrays and pair it with postAccessHandling, since retrieveRow
     * needs the arrays in memory.
     */
    public synchronized void preAccessHandling() throws Exception
    {
        _swappedIn = readIntoMemory();
    }

    public synchronized void postAccessHandling() throws Exception
    {
        // Only arrays read in by preAccessHandling are dropped; a buffer that was already in
        // memory keeps its data. The temp file is not deleted here, so the data can still be read
        // again from disk.
        if ( _swappedIn )
        {
            _dataBuffer = null;
            _headerBuffer = null;
            _swappedIn = false;
        }
    }

    public synchronized void retrieveRow( UniJDBCProtocol proto, int row )
    {
        // The protocol gets an index relative to this buffer, so row 12 in a buffer starting at
        // row 10 becomes index 2.
        proto.setRowData( _headerBuffer, _dataBuffer, row - _startRow );
    }

    UniJDBCFetchBuffer getNext()
    {
        return _next;
    }

    UniJDBCFetchBuffer getPrev()
    {
        return _prev;
    }

    int getRows()
    {
        return _rows;
    }

    int getMemoryUsage()
    {
        return _resourceSize;
    }

    /**
     * Usage reports the same size for memory and disk; the Used variants return it only for the
     * place where the data now lives, and 0 for the other.
     */
    int getMemoryUsed()
    {
        return ( _diskStorage == null ) ?_resourceSize : 0;
    }

    int getDiskUsage()
    {
        return _resourceSize;
    }

    int getDiskUsed()
    {
        return ( _diskStorage != null ) ?_resourceSize : 0;
    }

    public synchronized void save() throws Exception
    {
        if ( _diskStorage != null )
        {
            //already on disk
            return;
        }
        // A null file means the cache offers no storage, and the data stays in memory without
        // error.
        File file = _cache.getFetchBufferTmpFile( _fetchID );
        if ( file == null )
        //no temp file available, keep the data in memory
        {
            return;
        }
        // createNewFile returns false when the file already exists, and that case is raised as an
        // error instead of overwriting the file.
        if ( file.createNewFile() == false )
        //Shouldn't happen
        {
            throw new Exception( "Unable to create storage-file for fetch-buffer-ID:" + _fetchID );
        }
        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream( file );
            ObjectOutputStream oos = new ObjectOutputStream( fos );
            DiskFetchBuffer dfb = new DiskFetchBuffer();
            dfb.mHeader = _headerBuffer;
            dfb.mData = _dataBuffer;
            oos.writeObject( dfb );
            oos.flush();
            oos.close();
            // The arrays are released only after the write and close succeed.
            _headerBuffer = null;
            _dataBuffer = null;
        }
        catch ( IOException ioe )
        {
            // On failure the partial file is removed and _diskStorage stays null, so the buffer
            // still counts as in memory.
            if ( fos != null )
                fos.close();
            file.delete();
            throw ioe;
        }
        _diskStorage = file;
    }

    /**
     * Unlike readIntoMemory, this deletes the temp file and clears _diskStorage, so the data moves
     * back into memory for good. It returns false when nothing was on disk.
     */
    public synchronized boolean load() throws Exception
    {
        if ( _diskStorage == null )
        {
            //not on disk
            return false;
        }
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream( _diskStorage );
            ObjectInputStream ois = new ObjectInputStream( fis );
            DiskFetchBuffer dfb = ( DiskFetchBuffer )ois.readObject();
            ois.close();
            _diskStorage.delete();
            _diskStorage = null;
            _headerBuffer = dfb.mHeader;
            _dataBuffer = dfb.mData;

        }
        catch ( IOException ex )
        {
            throw ex;
        }
        finally
        {
            if ( fis != null )
                fis.close();
        }
        return true;
    }

    /**
     * Returns false when both arrays are already present. Otherwise it reads them from the temp
     * file but leaves the file in place, so postAccessHandling can simply drop the arrays again.
     */
    private boolean readIntoMemory() throws Exception
    {
        if ( ( _headerBuffer != null ) && ( _dataBuffer != null ) )
        {
            //already in
            return false;
        }
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream( _diskStorage );
            ObjectInputStream ois = new ObjectInputStream( fis );
            DiskFetchBuffer dfb = ( DiskFetchBuffer )ois.readObject();
            ois.close();
            _headerBuffer = dfb.mHeader;
            _dataBuffer = dfb.mData;
        }
        catch ( IOException ex )
        {
            throw ex;
        }
        finally
        {
            if ( fis != null )
                fis.close();
        }
        return true;
    }

    /**
     * Releases both the arrays and any temp file; afterwards the buffer holds its data nowhere.
     */
    public synchronized void destroy() throws Exception
    {
        _headerBuffer = null;
        _dataBuffer = null;
        if ( _diskStorage != null )
        {
            _diskStorage.delete();
            _diskStorage = null;
        }
    }

    /*
    * orders buffers by their row ranges; overlapping ranges compare equal
    */
    public int compare( Object o1, Object o2 )
    {
        UniJDBCFetchBuffer fb1 = ( UniJDBCFetchBuffer )o1;
        UniJDBCFetchBuffer fb2 = ( UniJDBCFetchBuffer )o2;

        // End rows are inclusive. With fb1 at 10 to 14 and fb2 at 15 to 19, b2 = 15 > e1 = 14
        // gives -1; with fb2 at 12 to 16 the ranges overlap and the result is 0. The ordering is
        // consistent only among ranges that do not overlap.
        int b1 = fb1._startRow;
        int e1 = fb1._startRow + fb1._rows - 1;
        int b2 = fb2._startRow;
        int e2 = fb2._startRow + fb2._rows - 1;

        if ( b1 > e2 )
        {
            return 1;
        }
        else if ( b2 > e1 )
        {
            return -1;
        }

        return 0;
    }

    /**
     * Uses the range comparison, so any overlap counts as equal; it does not override
     * Object.equals.
     */
    public boolean equal( Object o )
    {
        if ( compare( this, o ) == 0 )
        {
            return true;
        }
        return false;
    }

    /**
     * Inserts fb directly after this buffer. fb's old links are overwritten without unlinking its
     * former neighbours, so fb must be removed from any chain first.
     */
    public void linkNext( UniJDBCFetchBuffer fb )
    {
        fb._next = _next;
        fb._prev = this;
        _next._prev = fb;
        _next = fb;
    }

    /**
     * Inserting after the predecessor places fb directly before this buffer.
     */
    public void linkPrev( UniJDBCFetchBuffer fb )
    {
        _prev.linkNext( fb );
    }

    /**
     * Joins the two neighbours to each other and leaves this buffer self-linked, ready to be
     * linked elsewhere; on a lone buffer it changes nothing.
     */
    public void removeFromChain()
    {
        UniJDBCFetchBuffer temp1, temp2;

        temp1 = _prev;
        temp2 = _next;

        temp1._next = temp2;
        temp2._prev = temp1;
        _next = this;
        _prev = this;
    }

    // debugging
    @Override
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append( "cache=" ).append( _cache );
        buf.append( ",fbid=" + _fetchID );
        buf.append( ",startRow=" + _startRow );
        buf.append( ",rows=" + _rows );
        buf.append( ",size=" + _resourceSize );
        buf.append( ",where=" + ( ( _diskStorage == null ) ?"memory":"disk" ) );
        return buf.toString();
    }

    /**
     * Prints an error line when the data is neither in memory nor on disk, for example after
     * destroy().
     */
    void verify()
    {
        if ( ( ( _headerBuffer == null ) || ( _dataBuffer == null ) ) &&
                ( _diskStorage == null ) )
        {
            System.out.println( "Error:" + toString() );
        }
    }

}
