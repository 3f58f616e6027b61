<!-- Init guide: leads to the init wizard. -->
<div class="container" style="margin-top:30px">
	<div class="panel panel-primary">
		<div class="panel-heading"><h3 class="panel-title">系统初始化向导</h3></div>
		<div class="panel-body">
			<p class="alert alert-warning">向导只在启动模式下向目标库建表：启动系统之前，在 jes_config 中插入配置项 JES_PROCUCTNAME，值为 startup（配置只读取一次，启动后再改不生效）；否则“建表”作用于系统自身的数据库，各表均“已存在”，目标库仍为空。启动模式下，表结构读取、数据同步与数据导入的比对和执行、DDL 监控等也都改用数据源 init；“切换数据库”后从新库重读配置，启动模式随之结束。</p>
			<p>首次使用前，请为系统准备一个空的目标数据库（如 MySQL 的 dna_init），然后在初始化页面依次完成：</p>
			<ol class="list-group">
				<li class="list-group-item"><strong>1. 测试连接</strong>：填写驱动、URL、用户名和密码，连接成功后保存为数据源 init。</li>
				<li class="list-group-item"><strong>2. 建表</strong>：按初始化脚本在目标库建表、建视图并写入初始数据，进度窗口显示运行日志。</li>
				<li class="list-group-item"><strong>3. 切换数据库</strong>：系统改用目标库，连接参数写入 jdbc.properties。</li>
			</ol>
			<a class="btn btn-primary" href="initdb.do">进入初始化页面</a>
		</div>
	</div>
</div>
