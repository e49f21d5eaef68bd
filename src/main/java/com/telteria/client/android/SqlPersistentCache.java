/*
 * Keeps writes, server data and completed paths in three SQLite tables of one database per cache
 * id. Writes are rows keyed by write id, with type o for an overwrite or m for a merge and the
 * value as JSON, and getUserWrites reads them back in id order. Server data is stored as JSON per
 * path: saving a path deletes the rows at and below it, and serverCache assembles a node from the
 * rows above and below the path asked for. Completed paths are loaded into an in-memory
 * CompletenessTree at construction and added to both the tree and the table afterwards.
 */
package com.telteria.client.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telteria.client.core.CompoundWrite;
import com.telteria.client.core.Path;
import com.telteria.client.core.PersistentCache;
import com.telteria.client.core.TelteriaContext;
import com.telteria.client.core.UserWriteRecord;
import com.telteria.client.core.persistence.CompletenessTree;
import com.telteria.client.core.view.CacheNode;
import com.telteria.client.core.view.QueryParams;
import com.telteria.client.snapshot.EmptyNode;
import com.telteria.client.snapshot.IndexedNode;
import com.telteria.client.snapshot.Node;
import com.telteria.client.snapshot.NodeUtilities;
import com.telteria.client.utilities.Pair;
import com.telteria.client.utilities.encoding.JsonHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The client's cache in SQLite, when persistence is on: unacknowledged writes, the server data
 * seen at each path, and which paths were loaded whole (kept in a CompletenessTree).
 */
public class SqlPersistentCache implements PersistentCache {

    private final SQLiteDatabase db;
    private final CompletenessTree completeness;

    public SqlPersistentCache(Context context, TelteriaContext telteriaContext, String cacheId) {
        // The file name is "telteria_" plus the cache id, so each cache id gets its own database
        // file.
        db = new SQLiteOpenHelper(context, "telteria_" + cacheId + ".db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase database) {
                database.execSQL("CREATE TABLE writes (id INTEGER PRIMARY KEY, path TEXT, type TEXT, node TEXT)");
                database.execSQL("CREATE TABLE server (path TEXT PRIMARY KEY, node TEXT)");
                database.execSQL("CREATE TABLE complete (path TEXT PRIMARY KEY)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        // Rebuilds in-memory completeness from the complete table, so paths loaded before a
        // restart still count as complete.
        List<Pair<Path, String>> completes = new ArrayList<Pair<Path, String>>();
        Cursor cursor = db.rawQuery("SELECT path FROM complete", null);
        while (cursor.moveToNext()) {
            completes.add(new Pair<Path, String>(new Path(cursor.getString(0)), null));
        }
        cursor.close();
        completeness = new CompletenessTree(completes);
    }

    /**
     * JSON failures are rethrown as IllegalStateException, so callers need no IOException
     * handling.
     */
    private static String json(Object value) {
        try {
            return JsonHelpers.getMapper().writeValueAsString(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object parse(String json) {
        try {
            return JsonHelpers.getMapper().readValue(json, Object.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void saveWrite(long writeId, Path path, String type, Object value) {
        ContentValues row = new ContentValues();
        row.put("id", writeId);
        row.put("path", path.toString());
        row.put("type", type);
        row.put("node", json(value));
        // Replace on conflict, so saving the same write id again overwrites its row instead of
        // failing.
        db.insertWithOnConflict("writes", null, row, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public void saveUserOverwrite(Path path, Node node, long writeId) {
        saveWrite(writeId, path, "o", node.getValue());
    }

    @Override
    public void saveUserMerge(Path path, CompoundWrite children, long writeId) {
        saveWrite(writeId, path, "m", children.getValue());
    }

    @Override
    public void removeUserWrite(long writeId) {
        db.delete("writes", "id = ?", new String[] {String.valueOf(writeId)});
    }

    @Override
    @SuppressWarnings("unchecked")
    public List getUserWrites() {
        List<UserWriteRecord> writes = new ArrayList<UserWriteRecord>();
        // ORDER BY id returns writes in the order they were issued, so the Repo requeues them in
        // that order.
        Cursor cursor = db.rawQuery("SELECT id, path, type, node FROM writes ORDER BY id", null);
        while (cursor.moveToNext()) {
            Object value = parse(cursor.getString(3));
            boolean overwrite = "o".equals(cursor.getString(2));
            writes.add(new UserWriteRecord(cursor.getLong(0), new Path(cursor.getString(1)),
                    overwrite ? NodeUtilities.NodeFromJSON(value) : null,
                    overwrite ? null : CompoundWrite.fromValue((Map<String, Object>) value)));
        }
        cursor.close();
        return writes;
    }

    @Override
    public CacheNode serverCache(Path path, QueryParams queryParams) {
        Node node = EmptyNode.Empty();
        // Rows come shortest path first, so ancestors are read before descendants. A row at or
        // above the asked path replaces the node with its matching child, and a row below is laid
        // over at its relative place, e.g. asking /a with rows /a = {x:1} and /a/y = 2 gives {x:1,
        // y:2}.
        Cursor cursor = db.rawQuery("SELECT path, node FROM server ORDER BY length(path)", null);
        while (cursor.moveToNext()) {
            Path stored = new Path(cursor.getString(0));
            Node storedNode = NodeUtilities.NodeFromJSON(parse(cursor.getString(1)));
            if (stored.contains(path)) {
                node = storedNode.getChild(stored.relative(path));
            } else if (path.contains(stored)) {
                node = node.updateChild(path.relative(stored), storedNode);
            }
        }
        cursor.close();
        // The node is indexed by the query's index; completeness comes from the in-memory tree,
        // not the table.
        return new CacheNode(IndexedNode.from(node, queryParams.getIndex()),
                completeness.isMarkedComplete(path, null), false);
    }

    @Override
    public void updateServerCache(Path path, Node node, QueryParams queryParams) {
        // The root prints as "/", so its prefix is made empty to give the pattern "/%", which
        // matches every stored path; for /a the pattern is "/a/%", which matches /a/b but not /ab.
        String prefix = path.isEmpty() ? "" : path.toString();
        // Deleting the rows below too leaves one row per subtree, so serverCache does not lay
        // older children over the new node.
        db.delete("server", "path = ? OR path LIKE ?", new String[] {path.toString(), prefix + "/%"});
        ContentValues row = new ContentValues();
        row.put("path", path.toString());
        row.put("node", json(node.getValue()));
        db.insert("server", null, row);
    }

    @Override
    public void updateServerCache(Path path, CompoundWrite children) {
        // Merges by assembling the node at path, applying the children to it and storing the
        // result as one row at path.
        updateServerCache(path, children.apply(serverCache(path, QueryParams.DEFAULT_PARAMS).getNode()),
                QueryParams.DEFAULT_PARAMS);
    }

    @Override
    public void setServerCacheComplete(Path path, QueryParams queryParams) {
        // A row is inserted only when markComplete returns true; ignoring conflicts keeps one row
        // per path.
        if (completeness.markComplete(path, null)) {
            ContentValues row = new ContentValues();
            row.put("path", path.toString());
            db.insertWithOnConflict("complete", null, row, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }
}
