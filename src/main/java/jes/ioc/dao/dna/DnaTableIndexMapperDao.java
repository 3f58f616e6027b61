/*
 * Deletes every row of dna_table_index with one unconditional MyBatis delete.
 */
package jes.ioc.dao.dna;

import org.apache.ibatis.annotations.Delete;

public interface DnaTableIndexMapperDao {

    @Delete({
        "delete from dna_table_index"
    })
    int deleteAll();
}
