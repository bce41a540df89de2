/*
 * Tracks a scrollable cursor position over rows that the protocol sends in fetch buffers. The
 * current row number uses 0 for before-first and Integer.MAX_VALUE-1 for after-last; the last row
 * number stays -1 until a fetch shows where the data ends. tryGetRow looks for a row in the
 * current buffer, then in the cache, then fetches forward, re-executing the cursor when the row
 * lies behind the fetch position. changeCurrentBufferTo moves buffers between the cache and the
 * current slot, and close releases both.
 */
package com.rs.u2.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * RowSet manager of client side.
 */
public class UniJDBCClientSideRowSet {
	private static final int POSITION_BEFORE_FIRST = 0;
	private static final int POSITION_FIRST_ROW = 1;
	/**
	 * Not a real row: passed to tryGetRow to ask for the last row, and replaced by _lastRow once
	 * that is known.
	 */
	private static final int POSITION_LAST_ROW = Integer.MAX_VALUE-2;
	private static final int POSITION_AFTER_LAST = Integer.MAX_VALUE-1;
	
	private UniJDBCStatement _statement;
	private UniJDBCProtocol _protocol;
	private int _currentRow;
	private UniJDBCFetchBufferCache _cache;
    private int _rsType;
	private UniJDBCFetchBuffer _buffer;
	/**
	 * First row number of the next buffer the protocol will return; 0 means nothing has been
	 * fetched since the start or since the last re-execute.
	 */
	private int _cursorRow;
	private int _bufferID = 0;
	/**
	 * -1 means the end has not been found yet; 0 means the result has no rows.
	 */
	private int _lastRow = -1;
	/**
	 * Taken from the statement; when positive it caps _lastRow once fetching passes it.
	 */
	private int _maxRow = 0;
    private UniJDBCMsgFactory _msgFactory;

	public UniJDBCClientSideRowSet(UniJDBCProperties properties, UniJDBCProtocol protocol, UniJDBCStatement statement) 
	throws SQLException {
		_protocol = protocol;
        _statement = statement;
        _msgFactory = statement.getUniJDBCConnection().getMsgFactory();
        _rsType = _statement.getRSType();
        _maxRow = _statement.getMaxRows();
        if(_rsType == ResultSet.TYPE_FORWARD_ONLY) {
        	_cache = null;
        }
        else {
        	try {
        		_cache = new UniJDBCFetchBufferCache(properties);
        	}
        	catch(Exception e) {
        		throw _msgFactory.createException(UniJDBCErrorTokens.SS_SC_INTERNAL_ERROR, e);
        	}
        }
    	_currentRow = 0;
    	_cursorRow = 0;
    	_buffer = null;
	}

	public boolean moveRow(int position, int row) throws SQLException {
		switch(position) {
		case UniJDBCProtocol.MODE_BEFORE_FIRST: /* before first */
            _currentRow = POSITION_BEFORE_FIRST;
			return false;
		case UniJDBCProtocol.MODE_FIRST:
			return absolute(1);
		case UniJDBCProtocol.MODE_LAST:
			// Finds the last row first if needed; for an empty result _lastRow is 0, tryGetRow(0)
			// finds no row, and the cursor does not move.
			if(_lastRow < 0) searchLastRow();
			int tmp = _lastRow;
			if(tryGetRow(tmp)) {
				_currentRow = tmp;
				return true;
			}
			else
				return false;
		case UniJDBCProtocol.MODE_AFTER_LAST:
			_currentRow = POSITION_AFTER_LAST;
			return false;
		case UniJDBCProtocol.MODE_NEXT:
			return next();
		case UniJDBCProtocol.MODE_PREVIOUS:
			return previous();
		case UniJDBCProtocol.MODE_RELATIVE:
			return relative(row);
		case UniJDBCProtocol.MODE_ABSOLUTE:
			return absolute(row);
		default:
			throw _msgFactory.createException(UniJDBCErrorTokens.SS_SC_INVALID_MODE);
		}
	}
    
    public int getCurrentRow() throws SQLException {
    	// Both sentinels report 0, so callers never see the internal after-last value.
    	if(_currentRow == POSITION_BEFORE_FIRST | _currentRow == POSITION_AFTER_LAST)
    		return 0;
    	else
    		return _currentRow;
    }
    
	public boolean testRowPosition(int position) throws SQLException {
		switch(position) {
		case UniJDBCProtocol.MODE_BEFORE_FIRST: /* BFR */
			return (_currentRow == POSITION_BEFORE_FIRST);
		case UniJDBCProtocol.MODE_FIRST: /* AFR */
			return (_currentRow == POSITION_FIRST_ROW);
		case UniJDBCProtocol.MODE_LAST: /* ONR */
            // When the end is still unknown, the row counts as last only if row current+1 is in
            // neither the current buffer nor the cache and a forward fetch cannot produce it. That
            // probe can fetch and cache more buffers.
            if(_currentRow != POSITION_BEFORE_FIRST && _currentRow != POSITION_AFTER_LAST) {
            	if(_lastRow >= 0)
            		return (_currentRow == _lastRow);
            	else {
            		int tmp = _currentRow + 1;
            		UniJDBCFetchBuffer buf;
            		if(_buffer != null && _buffer.contains(tmp)) return false;
            		buf = _cache.searchRow(tmp);
            		if(buf != null) return false;
            		buf = tryFetchRow(tmp);
            		if(buf != null) return false;
            		return true;
            	}
            }
            else
            	return false;
		case UniJDBCProtocol.MODE_AFTER_LAST: /* ANR */
			return (_currentRow == POSITION_AFTER_LAST);
		default:
			return false;
		}
	}
    
	/**
	 * From before-first it goes to row 1. Otherwise it steps by one and, once the end is known,
	 * goes after-last when past it, e.g. row 5 with _lastRow 5 leads to after-last.
	 */
	private boolean next() throws SQLException {
		int tmp = _currentRow;
		if(tmp == POSITION_AFTER_LAST) return false;
		if(tmp == POSITION_BEFORE_FIRST)
			tmp = POSITION_FIRST_ROW;
		else {
			tmp = tmp + 1;
			if(_lastRow > 0 && tmp > _lastRow) {
				_currentRow = POSITION_AFTER_LAST;
				return false;
			}
		}
		if(tryGetRow(tmp)) {
			_currentRow = tmp;
			return true;
		}
		else {
			// A failed fetch may have discovered _lastRow, so the bound is checked again before
			// deciding to go after-last.
			if(_lastRow >= 0 && tmp > _lastRow) {
				_currentRow = POSITION_AFTER_LAST;
				return false;
			}
			return false;
		}
	}
	
	/**
	 * The incoming buffer is taken out of the cache while it is current, and the outgoing one goes
	 * back in after postAccessHandling, so one buffer is never both current and cached.
	 */
	private void changeCurrentBufferTo(UniJDBCFetchBuffer buffer) throws SQLException {
		try {
			if(buffer != null) {
				buffer.preAccessHandling();
	            _cache.removeBuffer(buffer);
			}
            if(_buffer != null) {
            	_buffer.postAccessHandling();
                _cache.update(_buffer);
                _buffer = null;
            }
            _buffer = buffer;
        }
        catch(Exception e) {
        	throw _msgFactory.createException(UniJDBCErrorTokens.SS_SC_INTERNAL_ERROR, e);
        }
	}
	
	private void searchLastRow() throws SQLException {
		if(_lastRow < 0)
			tryGetRow(POSITION_LAST_ROW);
	}
	
	private boolean tryGetRow(int row) throws SQLException {
		UniJDBCFetchBuffer buffer = null;
		// The current buffer and the cache are searched only for a real row number; the last-row
		// request is resolved to _lastRow when known, and 0 rows means there is nothing to return.
		if(row != POSITION_LAST_ROW) {
			if(_buffer != null && _buffer.contains(row)) {
				_buffer.retrieveRow(_protocol, row);
				return true;
			}
			buffer = _cache.searchRow(row);
		}
		else
			if(_lastRow >= 0) {
				if(_lastRow == 0)
					return false;
				row = _lastRow;
			}
		if(buffer != null) {
			changeCurrentBufferTo(buffer);
			if(row == POSITION_LAST_ROW) row = _lastRow;
			_buffer.retrieveRow(_protocol, row);
			return true;
		}
		buffer = tryFetchRow(row);
		if(buffer != null) {
			changeCurrentBufferTo(buffer);
			if(row == POSITION_LAST_ROW) row = _lastRow;
			_buffer.retrieveRow(_protocol, row);
			return true;
		}
		return false;
	}
	
	private UniJDBCFetchBuffer tryFetchRow(int row) throws SQLException {
		// Fetches only move forward, so a row before the next fetch start needs the cursor
		// re-executed and counting restarted from row 1.
		if(_cursorRow != 0 && row < _cursorRow) {
			/* Next row location is already moved */
			_protocol.reexecuteCursor();
			_cursorRow = 0;
		}
		UniJDBCFetchBuffer buffer = null;
		do {
			buffer = _protocol.fetchNextBuffer();
			// Buffers are numbered in fetch order; the start row is 1 after a restart, otherwise
			// the previous buffer's next start.
			buffer.updateInfo(_cache, _bufferID ++, (_cursorRow == 0) ? 1 : _cursorRow);
			_cursorRow = buffer.getNextCursorStartRow();
			// With buffers of 10 rows and _maxRow 15, the second buffer sets _cursorRow to 21,
			// which exceeds 15, so _lastRow becomes 15.
			if(_lastRow < 0 && _maxRow > 0 && _maxRow < _cursorRow) {
				_lastRow = _maxRow;
				if(row == POSITION_LAST_ROW) row = _lastRow;
			}
			if(_lastRow < 0 && buffer.isLast()) {
				_lastRow = _cursorRow - 1;
				if(row == POSITION_LAST_ROW) row = _lastRow;
			}
			// An empty buffer ends the search with null, meaning the row does not exist.
			if(buffer.getRows() == 0) {
				buffer = null;
				break;
			}
			_cache.update(buffer);
		} while(!buffer.contains(row));
		return buffer;
	}
	
	/**
	 * From after-last it moves to _lastRow, e.g. _lastRow 5 gives 6 then 5. Stepping back from row
	 * 1 goes before-first, and a row that cannot be loaded raises SS_SC_UNABLE_LOCATE_ROW.
	 */
	private boolean previous() throws SQLException {
		int tmp = _currentRow;
		if(tmp == POSITION_BEFORE_FIRST) return false;
		if(tmp == POSITION_AFTER_LAST) {
			searchLastRow();
			tmp = _lastRow + 1;
		}
		if(--tmp <= 0) {
			_currentRow = POSITION_BEFORE_FIRST;
			return false;
		}
		if(tryGetRow(tmp)) {
			_currentRow = tmp;
			return true;
		}
		else
			throw _msgFactory.createException(UniJDBCErrorTokens.SS_SC_UNABLE_LOCATE_ROW);
	}
	
	/**
	 * Needs a current row. An offset landing at 0 or below goes before-first, and past a known end
	 * goes after-last; e.g. row 3 plus -5 gives -2, which means before-first.
	 */
	private boolean relative(int row) throws SQLException {
        if(_currentRow == POSITION_BEFORE_FIRST)
        	throw _msgFactory.createException(UniJDBCErrorTokens.SS_SC_NO_CURRENT_ROW);
        if(_currentRow == POSITION_AFTER_LAST)
        	throw _msgFactory.createException(UniJDBCErrorTokens.SS_SC_NO_CURRENT_ROW);
		int tmp = _currentRow + row;
		if(tmp <= 0) {
			_currentRow = POSITION_BEFORE_FIRST;
			return false;
		}
		if(_lastRow >= 0 && tmp > _lastRow) {
			_currentRow = POSITION_AFTER_LAST;
			return false;
		}
		if(tryGetRow(tmp)) {
			_currentRow = tmp;
			return true;
		}
		else {
			if(_lastRow >= 0 && tmp > _lastRow) {
				_currentRow = POSITION_AFTER_LAST;
				return false;
			}
			return false;
		}
	}
	
	/**
	 * Negative rows count from the end: with _lastRow 20, -1 gives 20 and -25 gives -4, which
	 * means before-first. Row 0 also means before-first.
	 */
	private boolean absolute(int row) throws SQLException {
		int tmp = row;
		if(tmp < 0) {
			searchLastRow();
			tmp = _lastRow + tmp + 1;
		}
		if(tmp <= 0) {
			_currentRow = POSITION_BEFORE_FIRST;
			return false;
		}
		if(_lastRow >= 0 && tmp > _lastRow) {
			_currentRow = POSITION_AFTER_LAST;
			return false;
		}
		if(tryGetRow(tmp)) {
			_currentRow = tmp;
			return true;
		}
		else {
			if(_lastRow >= 0 && tmp > _lastRow) {
				_currentRow = POSITION_AFTER_LAST;
				return false;
			}
			return false;
		}
	}
	
    /**
     * Errors while destroying the current buffer are swallowed so that the cache is still closed.
     */
    public void close() {
    	if(_buffer != null) {
    		try {
    			_buffer.destroy();
    		} catch (Exception e) {}
    	}
    	_cache.close();
    }
}
