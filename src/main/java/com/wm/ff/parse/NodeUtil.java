/*
 * Looks up, creates and saves nodes in the server namespace, with document definitions and part
 * holders as the node types handled. Lookups go through the current Namespace, while creates and
 * saves invoke the namespace services named by the NSName constants, passing the node's own Values
 * as the pipeline. The add methods run validateName, then checkExists, then a package check, all
 * before the node is stamped with its package and name, so a bad or taken name stops the add
 * before anything is created. Failures from lookups and service calls are rethrown as
 * StorageException, and rule violations use the message keys formatted through Util.getMessage.
 */
package com.wm.ff.parse;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ns.NSLockManager;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.util.Values;

public class NodeUtil {
  public static final String MSG_INVALID_NAME_WITH_REASON = "000015.000001";
  public static final String MSG_INVALID_NAME_NO_REASON = "000015.000002";
  public static final String MSG_DICTIONARY_NOT_LOCKED = "000015.000003";
  public static final String MSG_SCHEMA_NOT_LOCKED = "000015.000004";
  public static final String MSG_NOT_SCHEMA = "000015.000005";
  public static final String MSG_DOC_NO_PKG = "000015.000006";
  public static final String MSG_HOLDER_NO_PKG = "000015.000007";
  public static final String MSG_ALREADY_EXISTS = "000015.000008";

  public static final NSName ADD_NODE_SVC = NSName.create("wm.server.ns:makeNode");
  public static final NSName SAVE_NODE_SVC = NSName.create("wm.server.ns:putNode");
  public static final NSName GET_NODE_SVC = NSName.create("wm.server.ns:getNode");
  public static final NSName VALIDATE_NAME_SVC = NSName.create("wm.server.ns:isNameValid");
  
  /**
   * The result comes straight from Namespace.getNode, and any exception, including one from a
   * malformed name in NSName.create, is wrapped in StorageException.
   */
  public static NSNode getNode(String nsName) throws StorageException {
    NSNode retval = null;
    try {
      NSName name = NSName.create(nsName);
      Namespace ns = Namespace.current();
      retval = ns.getNode(name);
    }
    catch (Exception e) {
      throw new StorageException(e);
    }
    
    return retval;
  }


  /**
   * A null result also fails the instanceof test, so a missing node raises the same MSG_NOT_SCHEMA
   * error as a node of another type.
   */
  public static DocumentDefinition getDocument(String nsName) throws StorageException {
    Object obj = NodeUtil.getNode(nsName);
    if (!(obj instanceof DocumentDefinition)) {
      throw new StorageException(Util.getMessage(MSG_NOT_SCHEMA, nsName));
    }
    return (DocumentDefinition) obj;
  }

  public static void addDocument(String nsName, String pkgName, 
                                 DocumentDefinition doc) throws StorageException {
    // check the name first, well set the name
    NodeUtil.validateName(nsName);
    NodeUtil.checkExists(nsName);
    if (!packageExists(pkgName)) {
      throw new StorageException(Util.getMessage(MSG_DOC_NO_PKG, nsName, pkgName));
    }
    // The Package object is built from the name alone, after packageExists has confirmed a loaded
    // package with exactly that name.
    com.wm.app.b2b.server.Package pkg = new com.wm.app.b2b.server.Package(pkgName);
    doc.setPackage(pkg);
    doc.setNSName(NSName.create(nsName));
    
    try {
      // The document's Values, which now carry the package and name just set, are the whole input
      // to the makeNode service.
      Values v = doc.getValues();
      Service.doInvoke(ADD_NODE_SVC, v.getIData());
    }
    catch (Exception e) {
      throw new StorageException(e);
    }
  }

  /**
   * Unlike addDocument, this does no name validation, existence check or locking, and the name is
   * stamped only so putNode writes to nsName.
   */
  public static void saveDocument(String nsName, DocumentDefinition doc) 
    throws StorageException {
    // we'll ignore the nsName for actuall checking, we're not changing it
    doc.setNSName(NSName.create(nsName));
    
    try {
      Service.doInvoke(SAVE_NODE_SVC, doc.getValues().getIData());
    }
    catch (Exception e) {
      throw new StorageException(e);
    }
  }
  

  public static DocumentPartHolder getDocumentPartHolder(String nsName) 
    throws StorageException {
    // The cast is unchecked, so a node of another type raises ClassCastException rather than
    // StorageException, and a null lookup comes back as null.
    return (DocumentPartHolder) NodeUtil.getNode(nsName);
  }

  /**
   * Follows the same validate, exists, package, stamp and invoke order as addDocument, and differs
   * only in the message key used for a missing package.
   */
  public static void addDocumentPartHolder(String nsName, String pkgName, 
                                           DocumentPartHolder node) 
    throws StorageException {
    // check the name first, well set the name
    NodeUtil.validateName(nsName);
    NodeUtil.checkExists(nsName);
    if (!packageExists(pkgName)) {
      throw new StorageException(Util.getMessage(MSG_HOLDER_NO_PKG, nsName, pkgName));
    }
    com.wm.app.b2b.server.Package pkg = new com.wm.app.b2b.server.Package(pkgName);
    node.setPackage(pkg);
    node.setNSName(NSName.create(nsName));
    
    try {
      Service.doInvoke(ADD_NODE_SVC, node.getValues().getIData());
    }
    catch (Exception e) {
      throw new StorageException(e);
    }
  }

  public static void saveDocumentPartHolder(String nsName, DocumentPartHolder node) 
    throws StorageException {
    // we'll ignore the nsName for actuall checking, we're not changing it
    // but lock it first if it's not already locked
    // get the lock
    boolean wasLocked = NSLockManager.isLocked(nsName);
    boolean lock = NSLockManager.lock(nsName);
    if (!lock) {
      // Thrown before the try is entered, so the finally block does not run and nothing is
      // unlocked on this path.
      throw new StorageException(Util.getMessage(MSG_DICTIONARY_NOT_LOCKED, nsName));
    }
    node.setNSName(NSName.create(nsName));
    
    try {
      Service.doInvoke(SAVE_NODE_SVC, node.getValues().getIData());
    }
    catch (Exception e) {
      throw new StorageException(e);
    }
    finally {
      // only unlock if we were the ones that locked it
      if (!wasLocked) {
        NSLockManager.unLock(nsName);
      }
    }
  }


  /**
   * A linear, case-sensitive scan of the loaded package names, where a null package array counts
   * as no packages.
   */
  protected static boolean packageExists(String pkgName) {
    boolean retval = false;
    Namespace ns = Namespace.current();
    NSPackage[] pkgs = ns.getAllPackages();
    if (pkgs != null) {
      for (int i = 0; i < pkgs.length; i++) {
        if (pkgs[i].getName().equals(pkgName)) {
          retval = true;
          break;
        }
      }
    }
    
    return retval;
  }


  public static void validateName(String nsName)
    throws StorageException {
    // The isNameValid service reads its input from this one-key pipeline.
    IData pipe = IDataFactory.create(new Object[][]
                                     {{"nsName", nsName}});
    
    try {
      pipe = Service.doInvoke(VALIDATE_NAME_SVC, pipe);
    }
    catch (Exception e) {
      throw new StorageException(e);
    }
      
    IDataCursor cur = pipe.getCursor();
    // If the output has no "ok" key, the name is accepted. Any value other than a case-insensitive
    // "true", null included, rejects it, for example "false" fails while "TRUE" passes.
    if (cur.first("ok")) {
      String tmp = (String) cur.getValue();
      if(!"true".equalsIgnoreCase(tmp)) {
        if (cur.first("reason")) {
          String reason = (String) cur.getValue();
          // No finally block guards this cursor, so each throwing path destroys it itself first.
          cur.destroy();
          Object[] args = {nsName, reason};
          throw new StorageException(Util.getMessage
            (MSG_INVALID_NAME_WITH_REASON, args));
        }
        cur.destroy();
        Object[] args = {nsName};
        throw new StorageException(Util.getMessage(MSG_INVALID_NAME_NO_REASON, args));
      }
    }
    cur.destroy();
  }

  /**
   * A lookup that throws counts as "not present", and only a non-null node raises
   * MSG_ALREADY_EXISTS, reported with the name and the node's package name.
   */
  public static void checkExists(String nsName) 
    throws StorageException {
    NSNode existingNode = null;
    try {
      existingNode = NodeUtil.getNode(nsName);
    }
    catch (StorageException e) {
      // what we want
    }
    
    if (existingNode != null) {
      Object[] args = new String[] {nsName, existingNode.getPackage().getName() };
      throw new StorageException(Util.getMessage(MSG_ALREADY_EXISTS, args));
    }
  }




}
