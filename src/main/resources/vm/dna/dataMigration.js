<script>
// Data migration page (its view writes the content as HTML): the migration configuration and the subsystems.
var page = { visible: $visible, listUrl: 'getDataMigration.ajax?f=dna.migration', subsystemUrl: 'getAllSubsystems.ajax?f=dna.getAllSubsystems' };
</script>
