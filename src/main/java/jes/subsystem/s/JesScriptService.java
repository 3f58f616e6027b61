package jes.subsystem.s;

import org.springframework.stereotype.Service;

/**
 * The service of the stored scripts (jes_script); the module injects it but calls nothing on it.
 */
@Service
public class JesScriptService {
}
