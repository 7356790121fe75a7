// Stand-in for the host platform's entity metadata: only the entity name is kept.
package kd.bos.dataentity.metadata;

public interface IDataEntityType {

    String getName();
}
