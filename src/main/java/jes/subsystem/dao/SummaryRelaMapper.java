package jes.subsystem.dao;

/**
 * MyBatis mapper of the summary relations; the module injects it but calls nothing on it.
 */
public interface SummaryRelaMapper {
}
